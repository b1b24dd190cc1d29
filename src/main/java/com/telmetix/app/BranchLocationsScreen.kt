/*
 * Shows where branch personnel are, either as a live roster of last known points or as a day's
 * history drawn as tracks, and lets the user export the data as CSV. Each piece of screen state
 * lives in its own remembered holder. A lifecycle-bound effect reloads data into those holders
 * through loadBranchLocations whenever a key changes. The render pass then derives sessions, track
 * segments and map pins from the data. It hands the holders themselves to
 * BranchLocationsLazyListContent, so that the list can both read and change them.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.BranchLocationHistory
import com.telmetix.app.data.BranchLocationHistoryRow
import com.telmetix.app.data.BranchLocationPoint
import com.telmetix.app.data.BranchLocationRoster
import com.telmetix.app.data.FieldActivityCoordinate
import com.telmetix.app.data.FieldActivityPin
import com.telmetix.app.data.FieldActivityTrack
import com.telmetix.app.data.MobileSessionScope
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Sets which calendar day counts as today when the history day starts out, regardless of the
 * device's zone.
 */
private val locationZone: ZoneId = ZoneId.of("Europe/Istanbul")

/**
 * Swaps between the service calendar and the locations screen. The calendar action is offered only
 * when the current permissions contain "Service.Tickets.View"; otherwise null is passed.
 */
@Composable
fun BranchLocationsDestination(back: () -> Unit) {
    var showingCalendar by remember { mutableStateOf(false) }
    if (showingCalendar) ServiceCalendarScreen({ showingCalendar = false })
    else BranchLocationsScreen(
        back,
        if (ApiProvider.currentPermissions.contains("Service.Tickets.View")) { { showingCalendar = true } } else null
    )
}

/**
 * Combines roster or history data, filters and export into one scrolling screen with a map.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BranchLocationsScreen(back: () -> Unit, calendar: (() -> Unit)? = null) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Holders keyed by scope and baseUrl go back to their initial values when the session or
    // server changes, so no data from the previous session stays on screen.
    val rosterState = remember(scope, baseUrl) { mutableStateOf<BranchLocationRoster?>(null) }
    var roster by rosterState
    val historyState = remember(scope, baseUrl) { mutableStateOf<BranchLocationHistory?>(null) }
    var history by historyState
    val historyModeState = remember(scope, baseUrl) { mutableStateOf(false) }
    var historyMode by historyModeState
    val historyDayState = remember(scope, baseUrl) { mutableStateOf(LocalDate.now(locationZone).toString()) }
    var historyDay by historyDayState
    // An empty string means no person filter; otherwise the value is compared with each person's
    // personnelId as a string.
    val selectedPersonState = remember(scope, baseUrl) { mutableStateOf("") }
    var selectedPerson by selectedPersonState
    val focusedCoordinateState = remember(scope, baseUrl) { mutableStateOf<FieldActivityCoordinate?>(null) }
    var focusedCoordinate by focusedCoordinateState
    // This works as a counter: bumping it changes a LaunchedEffect key and forces a reload with
    // unchanged filters. It is not keyed, so it keeps its value across session changes, as do
    // loading and exporting.
    val refreshRequestState = remember { mutableIntStateOf(0) }
    var refreshRequest by refreshRequestState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val exportingState = remember { mutableStateOf(false) }
    var exporting by exportingState
    val pendingCsvState = remember(scope, baseUrl) { mutableStateOf<BranchLocationCsv?>(null) }
    var pendingCsv by pendingCsvState
    val errorMessageState = remember(scope, baseUrl) { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val exportErrorState = remember(scope, baseUrl) { mutableStateOf<String?>(null) }
    var exportError by exportErrorState
    // The CSV must be staged in pendingCsv before the picker opens. The staged CSV is cleared on
    // every result, so a cancelled picker (null uri) discards it. It is written only if the
    // session that staged it is still current.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val csv = pendingCsv
        pendingCsv = null
        if (uri != null && csv != null && isCurrentSession(scope, baseUrl)) {
            coroutineScope.launch { writeBranchLocationsCsv(context, uri, csv, scope, baseUrl, { exportError = it }) }
        }
    }
    // Any change to a key restarts loading. repeatOnLifecycle reruns the load each time the screen
    // returns to STARTED and cancels it when the screen drops below that state.
    LaunchedEffect(scope, baseUrl, historyMode, historyDay, selectedPerson, refreshRequest, lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            loadBranchLocations(
                loadingState, focusedCoordinateState, historyModeState, historyState, rosterState, scope, baseUrl,
                historyDayState, selectedPersonState, errorMessageState
            )
        }
    }
    BackHandler(onBack = back)
    Scaffold(
        topBar = { TopAppBar(title = { BranchLocationsTitle() }, navigationIcon = { BranchLocationsNavigationIcon(back) }, actions = { BranchLocationsActions(calendar) }) }
    ) { innerPadding ->
        val visiblePeople = roster?.people.orEmpty().filter { selectedPerson.isEmpty() || it.personnelId.toString() == selectedPerson }
        // One list per (personnelId, sessionId) pair, each ordered by capture time. It is
        // recomputed only when the history points change.
        val historySessions = remember(history?.points) {
            history?.points.orEmpty().groupBy { it.personnelId to it.sessionId }.values
                .map { points -> points.sortedBy { instant(it.point.capturedAtUtc) } }
        }
        // Points more than ten minutes apart start a new track segment
        val historyTracks = remember(historySessions) {
            historySessions.flatMap { points ->
                val segments = mutableListOf<MutableList<FieldActivityCoordinate>>()
                var previous: Instant? = null
                points.forEach { row ->
                    val current = instant(row.point.capturedAtUtc)
                    // The gap must be strictly over 600 s. For example, points at 10:00, 10:05 and
                    // 10:20 give the segments [10:00, 10:05] and [10:20].
                    if (previous == null || java.time.Duration.between(previous, current).seconds > 600) segments.add(mutableListOf())
                    segments.last() += FieldActivityCoordinate(row.point.latitude, row.point.longitude)
                    previous = current
                }
                // Single-point segments are dropped, so the lone 10:20 segment above yields no
                // track. Each track takes the personnelId of its session's first row.
                segments.filter { it.size > 1 }.map { FieldActivityTrack(points.first().personnelId, it) }
            }
        }
        // History mode pins each session's first and last point. Live mode pins each visible
        // person's last point; an accuracyMeters of 12.6 is labelled "±13 m".
        val mapPeople = buildList {
            if (historyMode) historySessions.forEach { points ->
                addAll(listOf(pin(points.first(), "Başlangıç"), pin(points.last(), "Son ölçüm")).distinct())
            } else visiblePeople.forEach { person -> person.location?.lastPoint?.let { add(pin(it, person.personnelId, "±${it.accuracyMeters.roundToInt()} m")) } }
        }
        LazyColumn(
            Modifier.padding(innerPadding).fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Content is built only while a scope exists. The call returns a LazyListScope
            // extension, which is applied to this list.
            if (scope != null) BranchLocationsLazyListContent(
                historySessions, visiblePeople, roster?.people.orEmpty(), selectedPersonState, historyDayState, historyModeState,
                loadingState, refreshRequestState, coroutineScope, exportingState, exportErrorState, exportLauncher, scope, baseUrl,
                pendingCsvState, errorMessageState, mapPeople, historyTracks, historyState, rosterState, focusedCoordinateState, listState
            )(this)
        }
    }
}


/**
 * Makes a pin of kind "tracking" at the point's coordinates and capture time, with no value in the
 * final field.
 */
private fun pin(point: BranchLocationPoint, person: Long, label: String) = FieldActivityPin(
    person,
    label,
    "tracking",
    point.latitude,
    point.longitude,
    point.capturedAtUtc,
    null
)

/**
 * Appends the rounded accuracy to the label, so "Son ölçüm" with 7.6 m becomes "Son ölçüm · ±8 m".
 */
private fun pin(row: BranchLocationHistoryRow, label: String) =
    pin(row.point, row.personnelId, "$label · ±${row.point.accuracyMeters.roundToInt()} m")
