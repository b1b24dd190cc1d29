/*
 * These pieces keep no state of their own. Each reads and writes MutableState or callbacks handed
 * in by the screen, so the screen stays the only owner of filters, map focus and export progress.
 * Export runs in two steps: branchLocationsExport fetches the report, stores it in csvState and
 * opens the save picker with the report's file name, and the picker's Uri later reaches the
 * suspend writeBranchLocationsCsv. After each await the code checks the session and server again,
 * and results for a session that changed are dropped.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.BranchLocationHistory
import com.telmetix.app.data.BranchLocationHistoryRow
import com.telmetix.app.data.BranchLocationPerson
import com.telmetix.app.data.BranchLocationPoint
import com.telmetix.app.data.BranchLocationRoster
import com.telmetix.app.data.FieldActivityCoordinate
import com.telmetix.app.data.FieldActivityPin
import com.telmetix.app.data.FieldActivityTrack
import com.telmetix.app.data.MobileSessionScope
import java.time.Duration
import java.time.OffsetDateTime
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The parts BranchLocationsScreen and its list body (BranchLocationsLazyListContent,
// BranchLocationsItemContent) call: the top bar, the filter section, the map panel, the rows of
// people and of history sessions, and the CSV export and its write.

@Composable internal fun BranchLocationsTitle() = Text("Personel konumları")

/**
 * The back action is passed straight to the button; this piece holds no navigation logic.
 */
@Composable internal fun BranchLocationsNavigationIcon(back: () -> Unit) =
    IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri dön") }

/** The calendar is offered only when the screen was given it. */
@Composable internal fun RowScope.BranchLocationsActions(calendar: (() -> Unit)?) {
    // A null callback hides the button entirely rather than disabling it.
    if (calendar != null) TextButton(onClick = calendar) { Text("Takvim") }
}

@Composable
internal fun LazyItemScope.PersonnelSection(
    personnel: List<BranchLocationPerson>,
    personState: MutableState<String>,
    dayState: MutableState<String>,
    historicalState: MutableState<Boolean>,
    pendingState: MutableState<Boolean>,
    refreshState: MutableIntState,
    coroutine: CoroutineScope,
    exportingState: MutableState<Boolean>,
    exportErrorState: MutableState<String?>,
    save: ManagedActivityResultLauncher<String, Uri?>,
    identity: MobileSessionScope,
    origin: String,
    csvState: MutableState<BranchLocationCsv?>,
    errorState: MutableState<String?>,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Only a Column with 8 dp spacing around BranchLocationsItemContent; every state and callback
    // passes through unchanged.
    BranchLocationsItemContent(personnel, personState, dayState, historicalState, pendingState, refreshState, coroutine, exportingState, exportErrorState, save, identity, origin, csvState, errorState)
}

/** The map of the shown pins and tracks, with when the shown data was taken. */
@Composable
internal fun HistoryPanel(
    pins: List<FieldActivityPin>,
    tracks: List<FieldActivityTrack>,
    personnel: List<BranchLocationPerson>,
    historicalState: MutableState<Boolean>,
    historyState: MutableState<BranchLocationHistory?>,
    rosterState: MutableState<BranchLocationRoster?>,
    focusState: MutableState<FieldActivityCoordinate?>,
) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    Box(Modifier.fillMaxWidth().height(240.dp)) {
        // Pins and tracks are labelled through a personnelId-to-name map; if an id repeats,
        // associate keeps the last name.
        ActivityNativeMap(pins, tracks, personnel.associate { it.personnelId to it.personnelName }, focusState.value)
    }
    // In history mode only the truncation warning can appear; in live mode the roster's time is
    // shown when a roster is loaded.
    if (historicalState.value) {
        if (historyState.value?.truncated == true) Text("Hareket geçmişi kısaltıldı; bir kişi seçerek daraltın.", color = MaterialTheme.colorScheme.error)
    } else rosterState.value?.let { Text("Güncel konum · ${formatBranchLocationTime(it.atUtc)}", style = MaterialTheme.typography.bodySmall) }
}

internal fun personKey(person: BranchLocationPerson) = person.personnelId

@Composable internal fun PersonHeadline(person: BranchLocationPerson) = Text(person.personnelName)

/** The person's last point; one taken more than 6 minutes before the roster is not current. */
@Composable
internal fun PersonSupporting(current: BranchLocationPoint?, rosterState: MutableState<BranchLocationRoster?>) {
    // A person without a point gets a fixed "not sharing" line, and the rest is skipped.
    if (current == null) return Text("Konum paylaşılmıyor")
    // Whole minutes between capture and roster time; toMinutes truncates, so 5 min 59 s counts as
    // 5 (current) and 6 min 0 s as stale.
    val stale = runCatching {
        // A missing roster makes `!!` throw and a bad timestamp makes parsing throw; both land in
        // getOrDefault(false) and show as current.
        Duration.between(OffsetDateTime.parse(current.capturedAtUtc), OffsetDateTime.parse(rosterState.value!!.atUtc)).toMinutes() >= 6
    }.getOrDefault(false)
    // Accuracy is rounded to whole metres, so 12.6 shows as ±13 m.
    Text("${if (stale) "Son ölçüm" else "Güncel konum"} · ${formatBranchLocationTime(current.capturedAtUtc)} · ±${current.accuracyMeters.roundToInt()} m")
}

@Composable
internal fun PersonTrailing(current: BranchLocationPoint?, coroutine: CoroutineScope, focusState: MutableState<FieldActivityCoordinate?>, listState: LazyListState) {
    // The focus is set before the scroll, so the map already has the coordinate when the list
    // reaches index 1.
    if (current != null) TextButton(onClick = {
        focusState.value = FieldActivityCoordinate(current.latitude, current.longitude)
        coroutine.launch { listState.animateScrollToItem(1) }
    }) { Text("Haritada göster") }
}

@Composable internal fun RowHeadline(row: BranchLocationHistoryRow) = Text(row.personnelName)

/**
 * The caller passes the session's first and last rows; the count is the whole session's size.
 */
@Composable
internal fun RowSupporting(session: List<BranchLocationHistoryRow>, first: BranchLocationHistoryRow, last: BranchLocationHistoryRow) =
    Text("${session.size} ölçüm · ${formatBranchLocationTime(first.point.capturedAtUtc)} – ${formatBranchLocationTime(last.point.capturedAtUtc)}")

/** Asks for the day's report of the chosen person (or all), then the picker for where to save it. */
internal fun branchLocationsExport(
    coroutine: CoroutineScope,
    day: MutableState<String>,
    person: MutableState<String>,
    exporting: MutableState<Boolean>,
    exportError: MutableState<String?>,
    save: ManagedActivityResultLauncher<String, Uri?>,
    identity: MobileSessionScope,
    origin: String,
    csv: MutableState<BranchLocationCsv?>,
) {
    // Ignores taps while an export is running, so only one request and one picker are in flight.
    if (exporting.value) return
    exporting.value = true
    // A previous export error is cleared before the new attempt.
    exportError.value = null
    coroutine.launch {
        try {
            // A person id that is not a number, such as an empty string for everyone, becomes
            // null; "42" becomes 42.
            val report = ApiProvider.api.branchLocationCsv(day.value, person.value.toLongOrNull())
            // If the session or server changed during the request, the report is dropped and no
            // picker opens.
            if (isCurrentSession(identity, origin)) {
                csv.value = report
                // The report is stored before the picker opens, so it is already in place when the
                // chosen Uri arrives.
                save.launch(report.fileName)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than reported as a failed export; finally still
            // resets the flag.
            throw error
        } catch (error: Exception) {
            // Any other failure becomes a user message, shown only for the same session.
            if (isCurrentSession(identity, origin)) exportError.value = error.userMessage("Hareket raporu alınamadı.")
        } finally {
            // Runs on success, failure and cancellation alike, so the button is never left locked.
            exporting.value = false
        }
    }
}

/** Writes the report where the user picked, unless the session changed meanwhile. */
internal suspend fun writeBranchLocationsCsv(context: Context, uri: Uri, report: BranchLocationCsv, identity: MobileSessionScope?, origin: String, error: (String?) -> Unit) {
    try {
        // The blocking stream write runs on the IO dispatcher, through the three-argument
        // overload.
        withContext(Dispatchers.IO) { writeBranchLocationsCsv(context, uri, report) }
        // Success clears any earlier message through the callback, for the same session only.
        if (isCurrentSession(identity, origin)) error(null)
    } catch (failure: CancellationException) {
        throw failure
    } catch (failure: Exception) {
        // Every failure, including a missing output stream from checkNotNull, reports the same
        // message.
        if (isCurrentSession(identity, origin)) error("CSV dosyası kaydedilemedi.")
    }
}
