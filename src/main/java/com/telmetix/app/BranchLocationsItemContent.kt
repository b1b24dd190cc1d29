/*
 * Renders the filter and action controls for the branch locations list as part of a lazy list
 * item, reading and writing state that the caller owns and passes in. Chips toggle the shared
 * historical flag, the person and day fields write their picked values back into the person and
 * day states, and the buttons either bump the refresh counter or start a CSV export. The pending,
 * exporting and csv states decide which controls are enabled, and the error states are shown as
 * text below them.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.BranchLocationPerson
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.BranchLocationsItemContent(
    personnel: List<BranchLocationPerson>,
    person: MutableState<String>,
    day: MutableState<String>,
    historical: MutableState<Boolean>,
    pending: MutableState<Boolean>,
    refresh: MutableIntState,
    coroutine: CoroutineScope,
    exporting: MutableState<Boolean>,
    exportError: MutableState<String?>,
    save: ManagedActivityResultLauncher<String, Uri?>,
    identity: MobileSessionScope,
    origin: String,
    csv: MutableState<BranchLocationCsv?>,
    error: MutableState<String?>,
) {
    // Both chips derive their selection from the one boolean, so exactly one is selected, and
    // clicking the active chip just rewrites the same value.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FilterChip(
            selected = !historical.value,
            onClick = { historical.value = false },
            label = { Text("Güncel konum") },
        )
        FilterChip(
            selected = historical.value,
            onClick = { historical.value = true },
            label = { Text("Hareket geçmişi") },
        )
    }
    // An empty-value choice is placed before the personnel, whose ids become strings, so
    // person.value holds either an empty string or an id such as "42"; both fields lock while
    // pending is true.
    NativeCommercialField(CommercialField("person", "Servis elemanı", "choice", "", listOf(CommercialChoice("", "Tüm servis elemanları")) + personnel.map { CommercialChoice(it.personnelId.toString(), it.personnelName) }, null), person.value, !pending.value) { person.value = it }
    NativeCommercialField(CommercialField("day", "Hareket günü (Türkiye)", "date", "", null, null), day.value, !pending.value) { day.value = it }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Only increments the shared counter, for example from 0 to 1; this function does not
        // reload anything itself.
        Button(onClick = { refresh.intValue += 1 }, enabled = !pending.value) { Text("Listeyi yenile") }
        // The export reads the current day and person states, and the button stays disabled while
        // exporting or while csv still holds a value.
        OutlinedButton(
            onClick = { branchLocationsExport(coroutine, day, person, exporting, exportError, save, identity, origin, csv) },
            enabled = !exporting.value && csv.value == null,
        ) {
            Text("CSV indir")
        }
    }
    // The one bar covers both a pending load and a running export.
    if (pending.value || exporting.value) LinearProgressIndicator(Modifier.fillMaxWidth())
    // The export error and the general error are separate states, so both can show at once.
    exportError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Text("Güncel konumlar 30 saniyede bir yenilenir. 6 dakikadan eski ölçüm güncel sayılmaz. Çizgiler alınan ölçümleri birleştirir; hareket kayıtları bir yıl saklanır.")
}
