/*
 * Shows one day's field activity for either the sales or the service team, and, when allowed, a
 * map of that day's activity. The screen keeps state keyed on the API scope and the route, and a
 * single effect loads either the report or the map data depending on mapOpen. The day returned by
 * the server then replaces the shown date. Report entries are filtered on the device by personnel
 * and status text. Map pins and tracks are filtered by the chosen layers and person before
 * ActivityNativeMap draws them. That map composable owns a MapLibre view, follows the host
 * lifecycle, and redraws markers, lines and camera whenever the map becomes ready or its inputs
 * change.
 */
package com.telmetix.app

import android.graphics.Typeface
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.FieldActivityCoordinate
import com.telmetix.app.data.FieldActivityEntry
import com.telmetix.app.data.FieldActivityMapData
import com.telmetix.app.data.FieldActivityOption
import com.telmetix.app.data.FieldActivityPin
import com.telmetix.app.data.FieldActivityReport
import com.telmetix.app.data.FieldActivityTrack
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * The route picks sales or service and supplies the first day, personnel, status and whether to
 * start on the map. canMap gates both the map toggle and the first map state, so route.map alone
 * never opens the map. back is called when the screen should be left rather than just returning
 * from the map to the report.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun FieldActivityReportScreen(
    route: FieldActivityRoute,
    canMap: Boolean,
    back: () -> Unit
) {
    // Every remembered value keyed on scope and route is discarded when either changes, so a new
    // scope or route starts with fresh dates, filters and data.
    val scope = ApiProvider.currentScope
    // date is the day that is shown. It starts blank when the route has no day and is overwritten
    // with whatever day the server reports back.
    var date by remember(scope, route) { mutableStateOf(route.day ?: "") }
    // requestedDate is what gets sent to the API, and null lets the server choose the day. Only
    // the date strip changes it.
    var requestedDate by remember(scope, route) { mutableStateOf(route.day) }
    // Starts on the map only when the route asks for it and canMap allows it.
    var mapOpen by remember(scope, route) { mutableStateOf(route.map && canMap) }
    var info by remember(scope, route) { mutableStateOf<FieldActivityReport?>(null) }
    var map by remember(scope, route) { mutableStateOf<FieldActivityMapData?>(null) }
    // Report filter text, seeded from the route's personnel id. An empty string means no personnel
    // filter.
    var personnel by remember(scope, route) { mutableStateOf(route.personnel?.toString().orEmpty()) }
    // The map's person choice holds an id as text. Empty means every person, matching the
    // empty-key "all" choice built in activityPersonField.
    var filterPersonnel by remember(scope, route) { mutableStateOf("") }
    // All three layers start selected, and the chip handler below never lets this set become
    // empty.
    var layers by remember(scope, route) {
        mutableStateOf(setOf("planned", "actual", "tracking"))
    }
    var status by remember(scope, route) { mutableStateOf(route.status?.toString().orEmpty()) }
    var errorMessage by remember(scope, route) { mutableStateOf<String?>(null) }
    // Unlike the state above, loading and refreshSeed are not keyed on scope or route. The effect
    // sets loading again on every run anyway.
    var loading by remember { mutableStateOf(true) }
    // Its value carries no meaning. Incrementing it only restarts the loading effect so the same
    // request is fetched again.
    var refreshSeed by remember { mutableIntStateOf(0) }

    val title =
        if (route.sales) "Satış Saha Aktivite Takibi" else "Servis Aktivite Takibi"

    // Any key change cancels the running load and starts a new one. Toggling mapOpen therefore
    // fetches the other data set. Only the data set being loaded is cleared, so the other keeps
    // its last value and its section stays on screen.
    LaunchedEffect(
        scope, route, mapOpen, requestedDate,
        refreshSeed
    ) {
        loading = true
        errorMessage = null
        try {
            if (mapOpen) {
                // Clearing first hides the previous map while the request runs, and keeps it
                // hidden if the request fails.
                map = null
                val data =
                    ApiProvider.api.fieldActivityMap(
                        if (route.sales) "sales" else "service",
                        requestedDate
                    )
                map = data
                // The server's day wins over the requested one. With requestedDate null, this is
                // how the strip learns which day is shown.
                date = data.day
            } else {
                info = null
                val data =
                    ApiProvider.api.fieldActivity(
                        if (route.sales) "sales" else "service",
                        requestedDate
                    )
                info = data
                date = data.day
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other failure becomes a user message, with the given text used as the fallback.
            errorMessage =
                userMessage(error, "Aktivite bilgileri yüklenemedi.")
        } finally {
            // Runs on success, failure and cancellation, so the progress bar and the disabled
            // buttons never stay stuck.
            loading = false
        }
    }

    // A map opened from the report returns to the report; otherwise the screen is left.
    val close = {
        if (mapOpen && !route.map) {
            mapOpen = false
        } else {
            back()
        }
    }

    // System back follows the same rule as the close icon.
    BackHandler(onBack = close)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (mapOpen)
                            "Aktivite Haritası"
                        else
                            title,
                        color = salesInk,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    Icon(
                        Icons.Filled.Close,
                        "Kapat",
                        Modifier
                            .size(44.dp)
                            .clickable(
                                role = Role.Button
                            ) {
                                close()
                            }
                            .padding(10.dp),
                        tint = salesInk
                    )
                }
            )
        },
        containerColor = salesInk
    ) { padding ->
        LazyColumn(
            Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement =
                Arrangement.spacedBy(12.dp)
        ) {
            item {
                // A pick only changes requestedDate when it is non-blank and differs from the
                // current request. Blank picks are ignored, and picking the same day again does
                // not reload; the refresh button does that.
                DateStrip(
                    date,
                    "Rapor tarihi",
                    true
                ) {
                    if (
                        it.isNotBlank() &&
                        it != requestedDate
                    ) {
                        requestedDate = it
                    }
                }
                if (canMap) {
                    // Disabled while loading and until some day is known, so the toggle never
                    // switches views before the first load has answered.
                    NativeButton(
                        if (mapOpen)
                            "Günlük Rapor"
                        else
                            "Haritada Göster",
                        {
                            mapOpen = !mapOpen
                        },
                        "Komşu aktivite haritasını aynı güvenli oturumla aç veya raporlu görünüme dön.",
                        !loading && date.isNotBlank(),
                        typeface = Typeface.MONOSPACE,
                        color = Color(0xFF0F766E),
                        secondary =
                            mapOpen
                    )
                }
            }
            errorMessage?.let { message ->
                item {
                    ErrorState(message)
                }
            }
            if (loading) {
                item {
                    LinearProgressIndicator(
                        Modifier.fillMaxWidth(),
                        color = dashboardHighlight
                    )
                }
            }
            // Copied into a local val so the delegated state can be smart-cast to non-null.
            val report = info
            if (report != null) {
                item {
                    // Turns amber when report.day no longer equals date. That happens when a later
                    // map load has set date to a different day.
                    Text(
                        "Son raporlanan iş günü · ${report.day}",
                        color =
                            if (report.day == date)
                                Color.White
                            else
                                Color(0xFFD97706)
                    )
                }
                item {
                    Text(
                        "Ekipler · Planlanan · Gerçekleşen · Takip · Bitirme",
                        color = dashboardHighlight,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Summary rows are keyed by name, so names must be unique within summaries;
                // LazyColumn rejects duplicate keys.
                items(report.summaries, key = { it.name }) { row ->
                    Text(
                        "${row.name} · ${
                            row.planned
                        } · ${
                            row.completed
                        } · ${
                            row.tracking
                        } · ${
                            row.closed
                        }",
                        color = dashboardMuted
                    )
                }
                item {
                    // Typing filters the list below straight away on recomposition; no reload is
                    // needed.
                    OutlinedTextField(
                        personnel,
                        { personnel = it },
                        label = {
                            Text(
                                "Personel kimliği"
                            )
                        },
                        placeholder = {
                            Text(
                                "Boş bırakılırsa tüm ekip"
                            )
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                item {
                    OutlinedTextField(
                        status,
                        { status = it },
                        label = {
                            Text(
                                "Durum"
                            )
                        },
                        placeholder = {
                            Text(
                                "Açık / kapalı raporlar"
                            )
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                item {
                    // Refetches the report for the current requestedDate by bumping refreshSeed.
                    // The text filters below are applied on every recomposition whether or not
                    // this is pressed.
                    NativeButton(
                        "Filtreleri Yenile",
                        {
                            refreshSeed += 1
                        },
                        "Satış ve personel filtrelerini yeniden uygula.",
                        !loading,
                        typeface = Typeface.MONOSPACE,
                        color = Color(0xFF0F766E)
                    )
                }
                // The filter is a case-insensitive substring match on the numbers as text.
                // Personnel "12" keeps ids 12, 112 and 1203. Status is matched against the numeric
                // code, not the shown label, so "1" keeps open days and a typed label keeps
                // nothing. A blank field disables its check.
                val visible =
                    report.entries.filter { entry ->
                        (personnel.isBlank() ||
                            entry.personnel
                                .toString()
                                .contains(
                                    personnel,
                                    true
                                )) &&
                            (status.isBlank() ||
                                entry.status
                                    .toString()
                                    .contains(
                                        status,
                                        true
                                    ))
                    }
                item {
                    Text(
                        if (visible.isEmpty())
                            "Seçilen personel ve durum için yetkili kayıt bulunmuyor."
                        else
                            "Aktivite (${
                                visible.size
                            })",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Entries are keyed by id, which must be unique within the report's entries.
                items(
                    visible,
                    key = {
                        it.id
                    }
                ) { item ->
                    ActivityEntry(item)
                }
            }
            // Local copy for the smart cast, as with report above.
            val data = map
            if (data != null) {
                item {
                    // The choice writes the selected person id as text, or an empty string for
                    // everyone, into filterPersonnel.
                    activityPersonField(
                        data.personel,
                        filterPersonnel
                    ) {
                        filterPersonnel = it
                    }
                }
                item {
                    FlowRow(
                        horizontalArrangement =
                            Arrangement.spacedBy(
                                6.dp
                            )
                    ) {
                        // Each tap toggles one layer, with two rules. First, planned cannot change
                        // while a person is chosen. Second, removing the last selected layer
                        // restores all three. For example, with only actual selected, tapping
                        // actual gives an empty set, which becomes planned, actual and tracking.
                        ActivityLayers.forEach {
                            (key, label) ->
                            FilterChip(
                                selected =
                                    key in layers,
                                onClick = {
                                    layers =
                                        layers.let {
                                            current ->
                                            if (
                                                key ==
                                                    "planned" &&
                                                filterPersonnel
                                                    .isNotBlank()
                                            ) {
                                                // The set is left unchanged even though the chip is
                                                // also disabled below, so planned never flips while
                                                // a person is chosen.
                                                current
                                            } else if (
                                                key in
                                                    current
                                            ) {
                                                (current -
                                                    key).ifEmpty {
                                                    // Fallback to every layer key, so the set is never
                                                    // empty.
                                                    ActivityLayers
                                                        .map {
                                                            it.first
                                                        }
                                                        .toSet()
                                                }
                                            } else {
                                                current + key
                                            }
                                        }
                                },
                                label = {
                                    Text(
                                        label
                                    )
                                },
                                enabled =
                                    !(
                                        key ==
                                            "planned" &&
                                            filterPersonnel
                                                .isNotBlank()
                                    )
                            )
                        }
                        // The notice is shown whenever the planned list is empty, whatever the
                        // reason.
                        if (data.planned.isEmpty()) {
                            Text(
                                "Planlama hizmeti erişilebilir olmadığı için planlanan işler teknik olarak yüklenemedi.",
                                color =
                                    Color(
                                        0xFFD97706
                                    )
                            )
                        }
                    }
                }
                item {
                    // Refetches the map data for requestedDate. The layer and person filters are
                    // applied locally on each recomposition.
                    NativeButton(
                        "Filtreleri Yenile",
                        {
                            refreshSeed += 1
                        },
                        "Tarih, personel ve aktivite katmanlarını haritaya yeniden uygula.",
                        !loading,
                        typeface = Typeface.MONOSPACE,
                        color = Color(0xFF0F766E)
                    )
                }
                item {
                    // A pin is dropped when its layer is not selected, or when it is planned and a
                    // person is chosen. Otherwise it must match the person id. For example, with
                    // person "7", an arrival pin of personnel 7 stays and that person's planned
                    // pin is dropped. Text that is not a number gives toLongOrNull null, which
                    // keeps only pins whose personnel is null.
                    ActivityNativeMap(
                        data.points.filter {
                            if (layer(it.kind) !in layers)
                                false
                            else if (
                                it.kind ==
                                    "planned" &&
                                filterPersonnel
                                    .isNotBlank()
                            )
                                false
                            else
                                filterPersonnel
                                    .isBlank() ||
                                    it.personnel ==
                                        filterPersonnel
                                            .toLongOrNull()
                        },
                        data.tracks.filter {
                            // Tracks are filtered by person only. The tracking layer chip does not
                            // hide them, because layer() is applied to pins alone.
                            actRoute ->
                            filterPersonnel.isBlank() ||
                                actRoute.personnel ==
                                    filterPersonnel
                                        .toLongOrNull()
                        },
                        data.personel.associate {
                            // Id-to-name lookup used for marker text. If ids repeat, the last
                            // option's name wins.
                            it.id to
                                it.name
                        }
                    )
                }
            }
        }
    }
}

/**
 * Builds a single choice field whose first choice has an empty key for "all personnel", followed
 * by each option keyed by its id as text. The key of the chosen entry is what onChange receives
 * and what the map filter later parses with toLongOrNull.
 */
@Composable
fun activityPersonField(
    options: List<FieldActivityOption>,
    value: String,
    onChange: (String) -> Unit
) {
    val choices =
        buildList {
            add(
                CommercialChoice(
                    "",
                    "Tümü"
                )
            )
            addAll(
                options.map {
                    CommercialChoice(
                        it.id.toString(),
                        it.name
                    )
                }
            )
        }
    NativeCommercialField(
        CommercialField(
            "person",
            "Personel",
            "choice",
            "",
            choices,
            null
        ),
        value,
        true,
        onChange
    )
}

/**
 * Renders one report entry as a card. Status text and colour come from the numeric code,
 * timestamps go through activityTime, and missing values show a dash. The cancelled and
 * rescheduled rows appear only when those counts are present.
 */
@Composable
fun ActivityEntry(entry: FieldActivityEntry) {
    Card(
        Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                dashboardPanel
            )
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement =
                Arrangement.spacedBy(4.dp)
        ) {
            Text(
                entry.name,
                style =
                    MaterialTheme.typography
                        .titleMedium
            )
            // Code 1 is shown in green, 2 in the highlight colour, and every other code in the
            // muted colour, matching activityStatus.
            Text(
                activityStatus(entry.status),
                color =
                    when (entry.status) {
                        1 ->
                            Color(
                                0xFF4ADE80
                            )

                        2 ->
                            dashboardHighlight

                        else ->
                            dashboardMuted
                    },
                style =
                    MaterialTheme.typography
                        .labelMedium
            )
            Text(
                "Son veri alma · ${
                    activityTime(entry.lastDownload)
                }"
            )
            // This line appears only when the entry is flagged as refreshed with authorisation
            // while the day was open.
            if (entry.authorizedRefresh) {
                Text(
                    "Gün açıkken şifreyle veri yenilendi."
                )
            }
            Text(
                "Son senkronizasyon · ${
                    activityTime(entry.lastSynchronization)
                }"
            )
            Text(
                "Veri gönderme · ${
                    activityTime(entry.transferConfirmed)
                }"
            )
            Text(
                "Gün başlama · ${
                    activityTime(entry.start)
                }"
            )
            Text(
                "Gün bitirme · ${
                    activityTime(entry.end)
                }"
            )
            // toPlainString keeps large readings out of exponent form; for example, 1.2E+5 prints
            // as 120000.
            Text(
                "Başlangıç KM · ${
                    entry.startKilometers?.toPlainString() ?: "—"
                }"
            )
            Text(
                "Bitiş KM · ${
                    entry.endKilometers?.toPlainString() ?: "—"
                }"
            )
            Text(
                "Planlanan · ${
                    entry.planned
                }    Gerçekleşen · ${
                    entry.completed
                }",
                color = dashboardHighlight
            )
            // Omitted entirely when the count is null; a zero count is still shown.
            entry.cancelled?.let {
                Text(
                    "İptal edilen · $it"
                )
            }
            entry.rescheduled?.let {
                Text(
                    "Yeniden programlanan · $it"
                )
            }
        }
    }
}

/**
 * Any code other than 1 or 2, including 0 or a negative value, reads as not started.
 */
fun activityStatus(status: Int) =
    when (status) {
        1 -> "Gün açık"
        2 -> "Gün kapandı"
        else -> "Başlamadı"
    }

// Shows the time in Istanbul local time; unparsable values are shown as they are.
fun activityTime(value: String?) =
    value?.let {
        // Only the time of day is kept, so the date part is dropped. A value without an offset
        // fails OffsetDateTime.parse and is returned unchanged, while null becomes a dash.
        runCatching {
            OffsetDateTime.parse(it)
                .atZoneSameInstant(
                    ZoneId.of(
                        "Europe/Istanbul"
                    )
                )
                .format(
                    DateTimeFormatter.ofPattern(
                        "HH:mm:ss"
                    )
                )
        }
            .getOrDefault(it)
    } ?: "—"

/**
 * Sorts a pin kind into a layer key from ActivityLayers. planned and tracking keep their own
 * names, and every other kind, such as dayStart, departure or arrival, counts as actual.
 */
fun layer(value: String) =
    when (value) {
        "planned", "tracking" -> value
        else -> "actual"
    }

/**
 * Turns a pin kind into a marker title. Any kind not listed, including tracking, is titled as a
 * location measurement.
 */
fun activityKind(value: String) =
    when (value) {
        "planned" ->
            "Planlanan"

        "dayStart" ->
            "Gün başlama"

        "dayEnd" ->
            "Gün bitirme"

        "departure" ->
            "Ayrılış"

        "arrival" ->
            "Varış"

        else ->
            "Konum ölçümü"
    }

/**
 * Key and label pairs for the layer chips, in the order they are shown. The keys are the same
 * strings that layer() returns.
 */
val ActivityLayers =
    listOf(
        "planned" to "Planlanan",
        "actual" to "Gerçekleşen",
        "tracking" to "Periyodik konum"
    )

// Pins without coordinates or with coordinates outside the valid ranges have no location.
private fun FieldActivityPin.location():
    LatLng? {
    val currentLatitude =
        latitude ?: return null
    val currentLongitude =
        longitude ?: return null
    // The ranges are inclusive. A NaN coordinate fails the `in` check, so it also yields null.
    if (
        currentLatitude !in -90.0..90.0 ||
        currentLongitude !in -180.0..180.0
    ) {
        return null
    }
    return LatLng(
        currentLatitude,
        currentLongitude
    )
}

/**
 * Draws the given pins as grouped markers and the tracks as lines, then fits the camera to the
 * pins. If focusedPoint is given, the camera is animated to it. Pins without a usable location are
 * counted below the map instead of being drawn.
 */
@Composable
fun ActivityNativeMap(
    pins: List<FieldActivityPin>,
    tracks: List<FieldActivityTrack>,
    names: Map<Long, String>,
    focusedPoint: FieldActivityCoordinate? = null
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // One MapView is kept per context. MapLibre.getInstance runs first so the library is
    // initialised before the view is built, and onCreate is called straight away so the lifecycle
    // calls below have a created view to act on.
    val mapView =
        remember(context) {
            MapLibre.getInstance(context)
            MapView(context).apply {
                onCreate(null)
            }
        }
    // Stays null until the style has loaded. Both drawing effects return early until then and run
    // again when it is set.
    var mapReference by remember(mapView) {
        mutableStateOf<MapLibreMap?>(null)
    }
    var loadingFailed by remember(mapView) {
        mutableStateOf(false)
    }

    // The view is started and resumed when it enters composition. On dispose the observer is
    // removed and the view is paused, stopped and destroyed, so a context change that builds a new
    // view leaves no running map behind.
    DisposableEffect(
        mapView,
        lifecycleOwner
    ) {
        mapView.onStart()
        mapView.onResume()
        // Forwards the host's start, resume, pause and stop events to the view. ON_DESTROY is
        // ignored here because destruction happens only in onDispose.
        val observer =
            LifecycleEventObserver {
                _,
                event ->
                when (event) {
                    Lifecycle.Event.ON_START ->
                        mapView.onStart()

                    Lifecycle.Event.ON_RESUME ->
                        mapView.onResume()

                    Lifecycle.Event.ON_PAUSE ->
                        mapView.onPause()

                    Lifecycle.Event.ON_STOP ->
                        mapView.onStop()

                    else -> Unit
                }
            }
        lifecycleOwner.lifecycle
            .addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle
                .removeObserver(observer)
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }

    // Pairs each pin with its valid LatLng and drops pins without one. The remember key compares
    // lists by content, so a new but equal filtered list does not recompute this.
    val located =
        remember(pins) {
            pins.mapNotNull { point ->
                point.location()?.let {
                    point to it
                }
            }
        }
    // Redraws everything when the map becomes ready or when the located pins, tracks or names
    // change by content.
    LaunchedEffect(
        mapReference,
        located,
        tracks,
        names
    ) {
        val map =
            mapReference ?: return@LaunchedEffect
        // Clearing first removes the previous markers and lines, so each run draws only the
        // current inputs.
        map.clear()
        tracks.forEach { track ->
            val coordinates =
                track.coordinates.map {
                    LatLng(
                        it.latitude,
                        it.longitude
                    )
                }
            // A line needs at least two points, so tracks with zero or one coordinate draw
            // nothing.
            if (coordinates.size > 1) {
                map.addPolyline(
                    PolylineOptions()
                        .addAll(coordinates)
                        .color(0xFF7138AE.toInt())
                        .width(4f)
                )
            }
        }
        // One marker per layer and position, listing every pin placed there.
        located
            .groupBy {
                // Pins are grouped by layer and exact position. An arrival and a departure at the
                // same coordinates share one marker titled after the first pin's kind, with two
                // lines in its snippet. A planned pin at that spot gets its own marker.
                layer(it.first.kind) to
                    it.second
            }
            .forEach { (_, group) ->
                val first = group.first()
                // Each line shows the personnel name if it is known, otherwise the customer,
                // otherwise a dash, followed by the local time.
                val details =
                    group.joinToString(
                        "\n"
                    ) { (point, _) ->
                        "${
                            point.personnel?.let {
                                names[it]
                            } ?: point.customer ?: "—"
                        } · ${
                            activityTime(point.time)
                        }"
                    }
                map.addMarker(
                    MarkerOptions()
                        .position(first.second)
                        .title(
                            activityKind(
                                first.first.kind
                            )
                        )
                        .snippet(details)
                )
            }
        // Distinct positions decide the camera. Several positions fit a bounds with 48 pixels of
        // padding, one position is centred at zoom 14, and none falls back to a fixed view at zoom
        // 5.
        val positions =
            located.map {
                it.second
            }
                .distinct()
        when {
            positions.size > 1 ->
                map.moveCamera(
                    CameraUpdateFactory
                        .newLatLngBounds(
                            LatLngBounds
                                .Builder()
                                .includes(
                                    positions
                                )
                                .build(),
                            48
                        )
                )

            positions.size == 1 ->
                map.moveCamera(
                    CameraUpdateFactory
                        .newLatLngZoom(
                            positions.first(),
                            14.0
                        )
                )

            else ->
                map.moveCamera(
                    CameraUpdateFactory
                        .newLatLngZoom(
                            LatLng(
                                39.0,
                                35.0
                            ),
                            5.0
                        )
                )
        }
    }
    // Runs separately so changing the focused point only moves the camera, without redrawing
    // markers. It waits, like the drawing effect, until the style has loaded.
    LaunchedEffect(
        mapReference,
        focusedPoint
    ) {
        val map =
            mapReference ?: return@LaunchedEffect
        val point =
            focusedPoint
                ?: return@LaunchedEffect
        map.animateCamera(
            CameraUpdateFactory
                .newLatLngZoom(
                    LatLng(
                        point.latitude,
                        point.longitude
                    ),
                    16.0
                )
        )
    }
    // The factory runs once for this view and registers the failure listener and the style load.
    // When loading succeeds, mapReference is set, which triggers both effects, and any earlier
    // failure flag is cleared.
    AndroidView(
        { _ ->
            mapView.addOnDidFailLoadingMapListener {
                loadingFailed = true
            }
            mapView.getMapAsync { map ->
                map.setStyle(
                    "https://tiles.openfreemap.org/styles/liberty"
                ) {
                    mapReference = map
                    loadingFailed = false
                }
            }
            mapView
        },
        Modifier
            .fillMaxWidth()
            .height(400.dp)
    )
    if (loadingFailed) {
        Text(
            "Harita yüklenemedi."
        )
    }
    // This counts located pins, not markers, so grouping can leave fewer markers on the map than
    // this number.
    Text(
        if (located.isEmpty()) {
            "Seçili gün ve personel için haritada gösterilecek konum yok."
        } else {
            "${located.size} konum"
        }
    )
    // The difference is the number of pins dropped by location(), because they had missing or
    // out-of-range coordinates.
    if (located.size < pins.size) {
        Text(
            "${
                pins.size - located.size
            } aktivitenin konumu kayıtlı değil."
        )
    }
}
