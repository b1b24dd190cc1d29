/*
 * Shows the visits recorded for one ticket and lets the user open a visit's completion photo or
 * record a manual completion with a reason. Every network step goes through run, which allows one
 * action at a time through busy and drops results once ApiProvider's scope or base URL differs
 * from the values captured when the screen was composed. State keyed on identity, origin and
 * ticket resets when any of them changes. Saving a manual completion sends an operation key and
 * then reloads the list, and delayedVisit flags exits received more than five minutes after entry.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchTicketVisit
import java.time.Duration
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BranchTicketVisitsScreen(
    ticket: Long,
    back: () -> Unit
) {
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Keyed on identity, origin and ticket, so switching session, server or ticket starts from an
    // empty list rather than showing the previous rows.
    val rows = remember(identity, origin, ticket) { mutableStateOf(emptyList<BranchTicketVisit>()) }
    val target = remember(identity, origin, ticket) { mutableStateOf<BranchTicketVisit?>(null) }
    val reason = remember(identity, origin, ticket) { mutableStateOf("") }
    // Sent with each manual completion and regenerated when the dialog opens or the reason is
    // edited, so pressing save again after a failure with the same reason reuses the same key.
    val operation = remember(identity, origin, ticket) { mutableStateOf(UUID.randomUUID().toString()) }
    val completionPhoto = remember(identity, origin, ticket) { mutableStateOf<Bitmap?>(null) }
    // Not keyed like the other state, so an action started under the previous keys still counts as
    // running after they change.
    val busy = remember { mutableStateOf(false) }
    val error = remember(identity, origin, ticket) { mutableStateOf<String?>(null) }
    val message = remember(identity, origin, ticket) { mutableStateOf<String?>(null) }
    // Results are only applied while the session and server are still the ones this screen was opened with.
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // Exceptions from the request propagate to run, which turns them into the error text.
    suspend fun read() {
        val loaded = ApiProvider.api.branchTicketVisits(ticket)
        if (current()) rows.value = loaded
    }
    // A call made while busy or after the scope or server changed is dropped, not queued.
    // Cancellation is rethrown so it is not shown as an error, and finally clears busy on success,
    // failure or cancellation alike.
    fun run(action: suspend () -> Unit) {
        if (!busy.value && current()) {
            busy.value = true
            error.value = null
            scope.launch {
                try { action() } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
                    if (current()) error.value = userMessage(exception, "Ziyaret işlemi tamamlanamadı.")
                } finally { busy.value = false }
            }
        }
    }
    // Waits until no action is running before loading; without this wait, run would drop the
    // initial load while an action from earlier keys is still in flight.
    LaunchedEffect(ticket, identity, origin) {
        snapshotFlow { busy.value }.first { !it }
        run { read() }
    }
    // System back is ignored while an action runs, matching the disabled top bar back button.
    BackHandler { if (!busy.value) back() }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Ziyaretler") }, navigationIcon = {
            IconButton(onClick = back, enabled = !busy.value) { Icon(painterResource(R.drawable.arrow_left), contentDescription = "Biletler") }
        }, actions = {
            IconButton(
                onClick = { run { read() } },
                enabled = !busy.value
            ) { Icon(painterResource(R.drawable.refresh_ccw), contentDescription = "Ziyaretleri yenile") }
        })
    }) { inset ->
        LazyColumn(
            modifier = Modifier.padding(inset).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) { item { if (busy.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            item { error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) } }
            item { message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) } }
            // The empty text also appears before the first load finishes and after a failed load,
            // since rows stays empty in both cases.
            if (rows.value.isEmpty()) {
                item { Text("Bu bilete ait ziyaret bulunmuyor.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            } else {
                // Items are keyed by visit id so each card stays tied to its visit when the list
                // reloads.
                items(rows.value, key = BranchTicketVisit::id) { visit ->
                    Card(modifier = Modifier.fillMaxWidth()) { Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(visit.branchName, style = MaterialTheme.typography.titleMedium)
                        Text("${formatTicketStatus(visit.status)} • ${visit.ruleName}")
                        Text("Senkron: ${formatTicketStatus(visit.syncStatus)}", color = MaterialTheme.colorScheme.secondary)
                        // An open visit shows only its entry time. A finished one also shows exit
                        // time and stay length, where durationSeconds is truncated to a Long
                        // first.
                        if (visit.exitedAt == null) {
                            Text("Giriş: ${visit.enteredAt?.let(::formatBranchLocationTime) ?: "—"}", style = MaterialTheme.typography.bodySmall)
                        } else {
                            Text(
                                "Giriş: ${visit.enteredAt?.let(::formatBranchLocationTime) ?: "—"}\nÇıkış: ${formatBranchLocationTime(visit.exitedAt)}\nKalış: ${visit.durationSeconds?.toLong()?.let(::formatBranchTicketDuration) ?: "—"}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The warning appears only when delayedVisit finds the exit more than 300
                        // seconds after entry.
                        delayedVisit(visit.enteredAt, visit.exitedAt)?.let { Text("Çıkış $it tarihinde alındı.", color = MaterialTheme.colorScheme.error) }
                        // Accuracy is rounded to whole metres, so 12.6 shows as "13 m".
                        visit.completionCoordinate?.let { Text("Tamamlama konumu ${formatBranchLocationCoordinate(it)}\nDoğruluk: ${visit.completionAccuracyM?.let { accuracy -> "${accuracy.roundToInt()} m" } ?: "—"}", style = MaterialTheme.typography.bodySmall) }
                        visit.completionIpAddress?.let { Text("Tamamlama IP: $it", style = MaterialTheme.typography.bodySmall) }
                        TextButton(onClick = {
                            run {
                                // A null body ends the action without opening a dialog or showing
                                // an error. If decodeByteArray cannot decode the bytes it gives
                                // null, so no photo dialog opens.
                                val bytes = ApiProvider.api.completionPhoto(visit.id) ?: return@run
                                if (current()) completionPhoto.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            }
                        }, enabled = !busy.value) { Icon(painterResource(R.drawable.camera), contentDescription = null); Text("Fotoğrafı Aç") }
                        // The spinner replaces the button only for the visit whose dialog is open
                        // while busy. A successful save clears target, so the reload that follows
                        // shows the button again.
                        if (busy.value && target.value?.id == visit.id) CircularProgressIndicator() else Button(onClick = {
                            operation.value = UUID.randomUUID().toString()
                            reason.value = ""
                            target.value = visit
                        }, enabled = branchCanCompleteManualVisit(visit) && !busy.value) { Icon(painterResource(R.drawable.circle_check), contentDescription = null); Text("Geliştirme Ziyareti") }
                        if (visit.completionSource == BranchTicketVisit.CompletionSource.MANUAL) Text("Geliştirme ziyareti", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    } }
                }
            }
        }
    }
    // The dialog stays open while target is set, and outside taps cannot close it during a save.
    target.value?.let { visit ->
        AlertDialog(onDismissRequest = { if (!busy.value) target.value = null }, confirmButton = {
            TextButton(onClick = {
                run {
                    // The reason is trimmed before sending. The save button is enabled only when
                    // the reason is not blank, so the trimmed text is never empty.
                    ApiProvider.api.completeManualVisit(visit.id, reason.value.trim(), operation.value)
                    // If the request throws, these steps and the reload are skipped, so the dialog
                    // stays open and the error appears inside it.
                    if (current()) {
                        target.value = null
                        message.value = "Geliştirme ziyareti kaydedildi."
                    }
                    // The reload runs even when the scope changed, but read itself discards the
                    // result in that case.
                    read()
                }
            }, enabled = !busy.value && reason.value.isNotBlank()) { Text("Kaydet") }
        }, dismissButton = { TextButton({ target.value = null }, enabled = !busy.value) { Text("Vazgeç") } }, title = { Text("Geliştirme ziyareti kaydet") }, text = { Column {
            // A changed reason is a new request, so it gets a new operation key.
            OutlinedTextField(reason.value, { reason.value = it; operation.value = UUID.randomUUID().toString() }, enabled = !busy.value, label = { Text("Gerekçe") })
            // The same error as the list is repeated here because the dialog covers the list.
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        } })
    }
    // Shown while a decoded bitmap is held. Closing it clears the bitmap, and its height is capped
    // at 400 dp.
    completionPhoto.value?.let { bitmap -> AlertDialog(onDismissRequest = { completionPhoto.value = null }, confirmButton = { TextButton({ completionPhoto.value = null }) { Text("Kapat") } }, title = { Text("Tamamlama fotoğrafı") }, text = { Image(bitmap.asImageBitmap(), "Tamamlama fotoğrafı", modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp)) }) }
}

// Formatted receive time when it came more than five minutes after the given time.
internal fun delayedVisit(at: String?, received: String?): String? {
    // A missing entry or receive time never counts as delayed.
    if (at == null || received == null) return null
    // A timestamp that fails to parse counts as not late. Exactly 300 seconds is not late, while
    // entry 10:00:00 with receipt 10:05:01 gives 301 and is. A receipt before entry gives a
    // negative value and is not late.
    val late = runCatching { Duration.between(OffsetDateTime.parse(at), OffsetDateTime.parse(received)).seconds > 300L }
        .getOrDefault(false)
    return if (late) formatBranchLocationTime(received) else null
}
