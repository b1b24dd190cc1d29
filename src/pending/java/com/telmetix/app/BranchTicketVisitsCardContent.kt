/*
 * Renders one branch visit as a card showing arrival and departure times, who closed it, delay
 * notices, notes and end reason, with two optional actions. The photo button fetches the departure
 * photo through runAction, decodes it on a background dispatcher and writes it to photoState. The
 * leave button makes no request; it sets targetState, empties reasonState and stores a new
 * operation id. Both buttons are disabled while busyState is true.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun BranchTicketVisitsCardContent(
    row: BranchTicketVisit,
    targetState: MutableState<BranchTicketVisit?>,
    reasonState: MutableState<String>,
    operationState: MutableState<String>,
    ticket: Long,
    identity: MobileSessionScope,
    origin: String,
    photoState: MutableState<Bitmap?>,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Personel #${row.personnelId}", style = MaterialTheme.typography.titleMedium)
        Text("Varış · ${formatBranchLocationTime(row.arrivedAtUtc)}")
        // A null departure time marks the visit as still open and prints "Açık" instead of a time.
        Text("Ayrılış · ${row.departedAtUtc?.let(::formatBranchLocationTime) ?: "Açık"}")
        row.departedByUserId?.let { Text("Kapatan · #$it") }
        // A line appears only when delayedVisit returns a non-null value for the client time and
        // server receipt time.
        delayedVisit(row.arrivedAtUtc, row.arrivalReceivedAtUtc)?.let { Text("Gecikmiş varış · Sunucu kabulü $it") }
        delayedVisit(row.departedAtUtc, row.departureReceivedAtUtc)?.let { Text("Gecikmiş ayrılış · Sunucu kabulü $it") }
        if (row.arrivalNote.isNotBlank()) Text(row.arrivalNote)
        row.departureNote?.let { Text(it) }
        row.endReason?.let { Text(it) }
        row.departurePhotoId?.let { photoId ->
            TextButton(
                onClick = {
                    runAction(scope, busyState, identity, origin, errorState) {
                        // A response without a string "content" field throws
                        // IllegalArgumentException with this message.
                        val content = requireNotNull(
                            ApiProvider.api.servicePhoto(ticket, photoId).get("content")?.asString
                        ) { "Fotoğraf alınamadı." }
                        // Decoding runs off the main thread
                        val picture = withContext(Dispatchers.Default) {
                            decodePicture(content)
                        }
                        // The decoded photo is dropped if identity or origin stopped being current
                        // during the request.
                        if (isCurrent(identity, origin)) photoState.value = checkNotNull(picture)
                    }
                },
                enabled = !busyState.value,
            ) { Text("Tamamlama fotoğrafı #$photoId") }
        }
        // Shown only for open visits when the permission is present; each press creates a fresh
        // random operation id.
        if (row.departedAtUtc == null && "Service.Visits.CloseBranch" in ApiProvider.currentPermissions) Button(
            onClick = {
                targetState.value = row
                reasonState.value = ""
                operationState.value = UUID.randomUUID().toString()
            },
            enabled = !busyState.value,
        ) { Text("Şubeden ayrıl") }
    }
}
