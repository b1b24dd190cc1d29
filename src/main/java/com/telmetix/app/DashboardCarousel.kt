/*
 * Shows a dashboard panel that loads DashboardData and displays one card at a time, with the
 * products card moved to the front. DashboardCarousel holds all the state. A lifecycle-bound
 * effect loads data for the chosen period, and DashboardAutoAdvance moves the shared index on a
 * timer. DashboardProductRing turns row amounts into a ring chart with a percentage legend.
 * Tapping any row or button that has a path stores a title/path pair, which opens ManagementScreen
 * in a full-width dialog; closing that dialog clears the pair and forces a reload.
 */
package com.telmetix.app

import android.view.accessibility.AccessibilityManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.telmetix.app.data.DashboardData
import com.telmetix.app.data.DashboardRow
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import java.text.NumberFormat
import java.util.Locale

/**
 * Ring colors by row position. The list size (five) also caps how many rows DashboardProductRing
 * charts, so color index i always exists.
 */
private val DashboardRingColors = listOf(
    dashboardHighlight,
    Color(0xFF26E5FF),
    Color(0xFFFFCF26),
    Color(0xFFEE2742),
    dashboardHighlight.copy(alpha = 0.55f),
)

@Composable
fun DashboardCarousel(hide: () -> Unit) {
    // Null until the first load completes, and reset to null when the period changes so the
    // loading indicator shows again.
    var data by remember { mutableStateOf<DashboardData?>(null) }
    // True only when a load failed while no data was held.
    var error by remember { mutableStateOf(false) }
    // Counter whose only job is to restart the load effect when incremented.
    var refresh by remember { mutableIntStateOf(0) }
    // Saved across configuration changes while data is not, so the index is clamped again after
    // each load.
    var index by rememberSaveable { mutableIntStateOf(0) }
    var paused by rememberSaveable { mutableStateOf(false) }
    // Null until the user picks one of Today/Week/Month/Year; it is passed to the repository as
    // is.
    var period by rememberSaveable { mutableStateOf<String?>(null) }
    // Title and path of the screen to open; while non-null the management dialog is shown and
    // auto-advance is stopped.
    var path by remember { mutableStateOf<Pair<String, String>?>(null) }
    var detail by remember { mutableStateOf(false) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Restarts whenever refresh, period or the lifecycle changes. repeatOnLifecycle cancels the
    // block when the screen drops below RESUMED and runs it again on each resume, so every resume
    // triggers a fresh load.
    LaunchedEffect(refresh, period, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) try {
                error = false
                data = DashboardRepository.load(period)
                // Keeps a saved index in range: index 7 with 4 cards becomes 3. Null data gives
                // size 1, so the index becomes 0; an empty card list gives -1, which the lower
                // bound lifts back to 0.
                index = index.coerceAtMost((data?.cards?.size ?: 1) - 1).coerceAtLeast(0)
                delay(60_000)
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so that a pause or a key change stops the block instead
                // of being reported as a load failure.
                throw cancelled
            } catch (e: Exception) {
                // A failure is flagged only when nothing is on screen; with older data, the stale
                // cards stay visible and no banner appears.
                error = data == null
                if (data != null) delay(30_000) else break
            }
        }
    }
    // The products card is always shown first.
    val cards = remember(data) { data?.cards?.let { list -> list.firstOrNull { it.id == "products" }?.let { listOf(it) + list.filterNot { c -> c.id == "products" } } ?: list } ?: emptyList() }
    // Auto-advance is composed only when the carousel is not paused, no dialog is open and there
    // are at least two cards; leaving composition cancels its timer. The index wraps around, so 3
    // with 4 cards becomes 0.
    if (!paused && !detail && path == null && cards.size > 1) DashboardAutoAdvance(index, cards.size) { index = (index + 1) % cards.size }
    // The panel is taller at a font scale of 1.4 or more, where the controls stack vertically
    // below.
    Surface(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).height(if (LocalDensity.current.fontScale >= 1.4f) 420.dp else 340.dp), RoundedCornerShape(10.dp), dashboardPanel) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Genel Bakış", Modifier.weight(1f), salesWarmText, style = MaterialTheme.typography.titleMedium)
                KobiTextButton(onClick = hide) { Text("Kapat") }
            }
            // Keying on index gives each card a fresh composition, so its scroll position starts
            // at the top.
            key(index) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                ) {
                    if (error) {
                        Text("Dashboard yüklenemedi. Gösterilen bilgiler güncel olmayabilir.", color = salesWarmText)
                        // Retry increments refresh, which restarts the load effect.
                        KobiTextButton(onClick = { refresh++ }) { Text("Yeniden dene") }
                    }
                    // Shown only between a load starting and data or an error arriving.
                    if (data == null && !error) DashboardLoadingIndicator()
                    cards.getOrNull(index.coerceAtMost(cards.lastIndex))?.let { card ->
                        Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                            // Period buttons appear only on the products card. Picking one clears
                            // data, which shows the loader, and changes a key of the load effect,
                            // which reloads for the new period.
                            if (card.id == "products") Row { listOf("Today" to "Bugün", "Week" to "Hafta", "Month" to "Ay", "Year" to "Yıl").forEach { (id, label) -> KobiTextButton(onClick = { period = id; data = null }) { Text(label, fontWeight = if (period == id) FontWeight.Bold else FontWeight.Normal) } } }
                            Text(card.title, color = salesWarmText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            // Only products and collections are charted; the flag switches the
                            // ring to payment-type labels and adds amounts to the legend.
                            if ((card.id == "products" || card.id == "collections") && card.rows.isNotEmpty()) DashboardProductRing(card.rows, card.id == "collections") { row -> row.path?.let { path = row.title to it } }
                            Text(card.value, color = salesWarmText, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, modifier = Modifier.padding(vertical = 8.dp))
                            Text(card.caption, color = dashboardMuted, style = MaterialTheme.typography.bodySmall)
                            // Other cards preview their first two rows, and a row is clickable
                            // only when it has a path.
                            if (card.id != "products" && card.id != "collections") card.rows.take(2).forEach { row -> Row(Modifier.fillMaxWidth().clickable(enabled = row.path != null) { row.path?.let { path = row.title to it } }.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { Text(row.title, Modifier.weight(1f), salesWarmText, maxLines = 2, style = MaterialTheme.typography.bodySmall); Text(row.value, color = salesWarmText, style = MaterialTheme.typography.bodySmall) } }
                            card.path?.let { KobiTextButton(onClick = { path = card.title to it }) { Text("Aç") } }
                            // The full list opens in a dialog when rows exist. The empty message
                            // is shown only for these three card ids.
                            if (card.rows.isNotEmpty()) KobiTextButton(onClick = { detail = true }) { Text("Tüm listeyi aç") } else if (card.id in listOf("products", "debtors", "criticalStock")) Text("Kayıt bulunmuyor.", color = salesWarmText, modifier = Modifier.padding(top = 12.dp))
                        }
                    }
                }
            }
            if (cards.isNotEmpty()) {
                // The same three buttons are shared by the vertical and horizontal layouts.
                // Previous wraps backwards: index 0 with 4 cards gives (0 - 1 + 4) % 4 = 3.
                val controls: @Composable (Modifier) -> Unit = { modifier ->
                    KobiTextButton(onClick = { index = (index - 1 + cards.size) % cards.size }, modifier = modifier) { Text("Önceki") }
                    KobiTextButton(onClick = { paused = !paused }, modifier = modifier) { Text(if (paused) "Devam et" else "Durdur") }
                    KobiTextButton(onClick = { index = (index + 1) % cards.size }, modifier = modifier) { Text("Sonraki") }
                }
                // Uses the same 1.4 threshold as the panel height.
                if (LocalDensity.current.fontScale >= 1.4f) {
                    Column(Modifier.fillMaxWidth()) {
                        controls(Modifier.fillMaxWidth())
                    }
                } else Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    controls(Modifier)
                }
                // Shows a 1-based position, such as "2 / 5", followed by the data date, which is
                // blank while no data is held.
                Text("${index + 1} / ${cards.size} · ${data?.date.orEmpty()}", color = dashboardMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    // Lists every row of the current card with its detail text. Tapping a row that has a path
    // opens the management dialog on top, and detail stays true.
    if (detail && cards.isNotEmpty()) {
        val selected = cards[index.coerceIn(cards.indices)]
        AppAlertDialog(onDismissRequest = { detail = false }, confirmButton = { KobiTextButton(onClick = { detail = false }) { Text("Kapat") } }, title = { Text(selected.title) }, text = { Column(Modifier.verticalScroll(rememberScrollState())) { selected.rows.forEach { row -> Text(row.title, Modifier.clickable(enabled = row.path != null) { row.path?.let { path = row.title to it } }, fontWeight = FontWeight.Bold); Text(row.value); if (row.detail.isNotBlank()) Text(row.detail); HorizontalDivider(Modifier.padding(vertical = 10.dp)) } } })
    }
    // Going back clears the path and bumps refresh so that changes made in the management screen
    // show up in the dashboard.
    path?.let { selected -> AppDialog(onDismissRequest = { path = null; refresh++ }, properties = DialogProperties(usePlatformDefaultWidth = false)) { ManagementScreen(selected.first, selected.second, close = { path = null; refresh++ }) } }
}

@Composable
private fun DashboardLoadingIndicator() {
    var visible by remember { mutableStateOf(false) }
    // Short loads finish without a flashing indicator.
    LaunchedEffect(Unit) { delay(250); visible = true }
    // The spacer reserves 88dp, which matches the indicator's default 40dp plus 24dp padding on
    // each side, so the layout does not jump when the indicator appears.
    if (visible) CircularProgressIndicator(Modifier.padding(24.dp), color = salesWarmText) else Spacer(Modifier.size(88.dp).semantics(mergeDescendants = false) {})
}

@Composable
private fun DashboardAutoAdvance(index: Int, count: Int, advance: () -> Unit) {
    val context = LocalContext.current
    val accessibility = remember(context) { context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager }
    // Seeded from the current setting and then kept in sync by the listener below.
    var touchExploration by remember { mutableStateOf(accessibility.isTouchExplorationEnabled) }
    DisposableEffect(accessibility) {
        val listener = AccessibilityManager.TouchExplorationStateChangeListener { touchExploration = it }
        accessibility.addTouchExplorationStateChangeListener(listener)
        // The listener is removed when the effect leaves or the AccessibilityManager changes, so
        // it never outlives this composable.
        onDispose { accessibility.removeTouchExplorationStateChangeListener(listener) }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The timer always calls the newest lambda without restarting the effect when a new lambda
    // arrives on recomposition.
    val latestAdvance by rememberUpdatedState(advance)
    // Keying on index means any manual move or auto step restarts the full 5-second countdown.
    // Turning touch exploration on or off restarts or stops the timer.
    LaunchedEffect(index, count, lifecycle, touchExploration) {
        // No automatic advancing while a screen reader explores by touch.
        if (!touchExploration) lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            delay(5_000)
            latestAdvance()
        }
    }
}

@Composable
private fun DashboardProductRing(
    rows: List<DashboardRow>,
    collections: Boolean,
    open: (DashboardRow) -> Unit,
) {
    // Parses Turkish-formatted amounts: "1.234,50 TL" becomes "1234,50", then "1234.50", then
    // 1234.5. Rows that do not end in " TL", cannot be parsed, are zero or negative, or fall
    // beyond the first five are dropped.
    val values = remember(rows) { rows.take(DashboardRingColors.size).mapNotNull { row -> row.value.takeIf { it.endsWith(" TL") }?.removeSuffix(" TL")?.replace(".", "")?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 }?.let { row to it } } }
    // Falls back to 0 when there is nothing to chart, which selects the placeholder ring and skips
    // the legend.
    val total = values.sumOf { it.second }.takeIf { it.isFinite() && it > 0 } ?: 0.0
    // Child semantics are replaced by a single summary stating the count of charted rows.
    Box(Modifier.fillMaxWidth().height(156.dp).clearAndSetSemantics { contentDescription = if (collections) "Tahsilat dağılımı, ${values.size} ödeme türü" else "Net satış dağılımı, ${values.size} ürün" }, contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(156.dp)) {
            // On the 156dp canvas this is 78 - 34 = 44dp, which marks the inner edge of every arc.
            val radius = size.minDimension / 2 - 34.dp.toPx()
            // A faint full circle stands in when no value could be charted.
            if (total <= 0) return@Canvas drawCircle(dashboardBorder.copy(alpha = .4f), radius + 8.dp.toPx(), style = Stroke(16.dp.toPx()))
            // Drawing starts at -90 degrees (12 o'clock) and sweeps clockwise, each arc beginning
            // where the previous one ended.
            var start = -90f; values.forEachIndexed { index, (_, value) ->
                val sweep = (360 * value / total).toFloat()
                // Stroke widths shrink by position (30, 26, 22, 18, 14dp). Because the stroke is
                // centred on arcRadius, every arc keeps its inner edge at radius.
                val width = (30 - index * 4).dp.toPx()
                val arcRadius = radius + width / 2
                drawArc(DashboardRingColors[index], start, sweep, false, Offset(center.x - arcRadius, center.y - arcRadius), Size(arcRadius * 2, arcRadius * 2), style = Stroke(width)); start += sweep
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) { Text(values.size.toString(), color = salesWarmText, style = MaterialTheme.typography.titleLarge); Text(if (collections) "Ödeme türü" else "Ürün", color = salesWarmText, style = MaterialTheme.typography.labelSmall) }
    }
    if (total <= 0.0) return
    // Uses a Turkish-locale percent format fixed to one fraction digit; value / total of 0.75 is
    // printed as seventy-five percent with one decimal.
    val percent = remember { NumberFormat.getPercentInstance(Locale.forLanguageTag("tr-TR")).apply { minimumFractionDigits = 1; maximumFractionDigits = 1 } }
    // The legend color matches the arc at the same index, and a row is clickable only when its
    // path is non-empty.
    values.forEachIndexed { index, (row, value) -> val color = DashboardRingColors[index]; Row(Modifier.fillMaxWidth().padding(top = 6.dp).border(1.dp, dashboardBorder.copy(alpha = .45f), RoundedCornerShape(10.dp)).clickable(enabled = !row.path.isNullOrEmpty()) { open(row) }.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(30.dp).background(color.copy(alpha = .14f), RoundedCornerShape(7.dp)), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Inventory2, null, Modifier.size(16.dp), tint = color) }
        Text(row.title, Modifier.weight(1f), salesWarmText, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        // Raw amounts are shown only for collections; products show the percentage alone.
        Column(horizontalAlignment = Alignment.End) { Text(percent.format(value / total), color = salesWarmText, style = MaterialTheme.typography.labelSmall); if (collections) Text(row.value, color = dashboardMuted, style = MaterialTheme.typography.labelSmall) }
    } }
}
