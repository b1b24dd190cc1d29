/*
 * Loads and shows the report screens: sales, stock, aging, profitability, product flow and
 * personnel payments. Each screen keeps a ReportState through rememberReport. Its list items bump
 * refresh to reload and write query to filter the loaded rows on the device. The exception is the
 * product flow screen, which sends its search to the server instead. matching filters the rows.
 * shownTotal rewrites a total card's figure and row count so they match that filter. Every screen
 * ends with export actions that receive the screen's current parameters.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sRows
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

// The report screens (Screen.SalesReport, StockReport, AgingReport, ProfitabilityReport,
// ProductFlowReport, PersonnelPaymentsReport): the glue around each report's list fragments.

private fun reportToday() = LocalDate.now(ZoneId.of("Europe/Istanbul"))

/** A report read: the loaded report (null while it loads again) and the failure's text. */
private class ReportState {
    // Keeps the last successful report until a new load returns or fails, so a reload does not
    // blank the list first.
    val report = mutableStateOf<JsonObject?>(null)
    // Cleared when each load starts and set only when a load fails.
    val error = mutableStateOf<String?>(null)
    // A counter whose value is nothing but a key: any change starts a new load in rememberReport.
    val refresh = mutableStateOf(0)
    // Client-side filter text read by matching. It is not sent to the server.
    val query = mutableStateOf("")
}

/** Loads the report each time refresh changes; a failure keeps no stale report. */
@Composable
private fun rememberReport(load: suspend () -> JsonObject): ReportState {
    // Remembered without keys, so the same state lives across recompositions. Changing a screen's
    // from/to alone does not reload; only a refresh change does.
    val state = remember { ReportState() }
    // Runs once on first composition (refresh 0) and again on each refresh change. The previous
    // run is cancelled when the key changes or the screen leaves composition.
    LaunchedEffect(state.refresh.value) {
        state.error.value = null
        try {
            // Reads the screen's parameters at call time, since each load lambda reads its states'
            // current values.
            state.report.value = load()
        } catch (e: CancellationException) {
            // A superseded or abandoned load ends here without writing an error or clearing the
            // report.
            throw e
        } catch (e: Exception) {
            // On failure the report is dropped, so the screen shows only the error and never the
            // previous rows with it.
            state.report.value = null
            state.error.value = e.userMessage("Rapor yüklenemedi.")
        }
    }
    return state
}

/** The report's rows whose text holds the query (every row while it is blank). */
private fun matching(report: JsonObject?, query: String): List<JsonObject> =
    report?.sRows("rows").orEmpty().filter { row ->
        query.isBlank() || row.entrySet().any { (_, value) -> value.isJsonPrimitive && value.asString.contains(query.trim(), true) }
    }

/** The report as its total card shows it: while the query leaves fewer rows, [total] sums [field] over those rows alone. */
private fun shownTotal(report: JsonObject, rows: List<JsonObject>, total: String, field: String): JsonObject =
    if (rows.size == report.sRows("rows").size) report else report.deepCopy().apply {
        // Non-numeric or missing values count as zero. For example, rows with balanceTry "100.50"
        // and "abc" give a total of 100.50, written back as a plain string under the same total
        // key.
        addProperty(total, rows.fold(BigDecimal.ZERO) { sum, row -> sum + (text(row, field).toBigDecimalOrNull() ?: BigDecimal.ZERO) }.toPlainString())
        // Replaces the rows too, so any count taken from "rows" matches the filter. deepCopy keeps
        // the loaded report itself unchanged for the next filter pass.
        add("rows", JsonArray().apply { rows.forEach(::add) })
    }

/**
 * The shared frame of every report screen. The top bar's padding is applied to the list before its
 * own 16dp content padding, so the first item sits below the bar.
 */
@Composable
private fun ReportScaffold(title: String, back: () -> Unit, content: LazyListScope.() -> Unit) {
    Scaffold(topBar = { PremiumTopBar(title, back) }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/** One report row: its title and detail line; tappable where the report opens something from it. */
@Composable
private fun ReportRowCard(title: String, detail: String, onClick: (() -> Unit)? = null) {
    // With no onClick the card is not clickable at all, so rows that open nothing get no tap
    // feedback.
    Card(
        Modifier.fillMaxWidth().clickable(enabled = onClick != null) { onClick?.invoke() },
        colors = CardDefaults.cardColors(containerColor = Surface),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(detail, color = Muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Small muted text used for secondary lines such as a payment's date and type.
 */
@Composable
internal fun Compact(text: String) = Text(text, color = Muted, style = MaterialTheme.typography.bodySmall)

/** Sales between two days; the profit column with Sales.Invoices.ViewProfit. */
@Composable
fun MobileSalesReportScreen(
    back: () -> Unit,
    canProfit: Boolean = "Sales.Invoices.ViewProfit" in ApiProvider.currentPermissions,
    initialFrom: String? = null,
    initialTo: String? = null,
) {
    // Defaults to day 1 of the current month and today, as ISO strings from LocalDate.toString().
    // For a mid-month today, from is that month's 1st.
    val from = remember { mutableStateOf(initialFrom ?: reportToday().withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(initialTo ?: reportToday().toString()) }
    // Set in .also only after salesReport returns, so it records the range that actually loaded. A
    // failed load keeps the previous range.
    val applied = remember { mutableStateOf<Map<String, String>?>(null) }
    // Row selection state owned here and handed to SalesReportLazyColumn.
    val selected = remember { mutableStateOf<Long?>(null) }
    val state = rememberReport {
        ApiProvider.api.salesReport(from.value, to.value).also { applied.value = mapOf("Başlangıç" to from.value, "Bitiş" to to.value) }
    }
    ReportScaffold("Satış Raporu", back) {
        // SalesReportLazyColumn returns a LazyListScope extension, invoked on this scope to add
        // its items. It gets the query-filtered rows plus the raw report and states.
        SalesReportLazyColumn(matching(state.report.value, state.query.value), from, to, state.refresh, state.query, applied, state.error, state.report, canProfit, selected)(this)
        // Exports with the fields' current from/to, which can differ from the loaded range until
        // the next refresh.
        item { ReportExportActions(NativeReport.Sales, mapOf("from" to from.value, "to" to to.value)) }
    }
}

/** Stock quantity and value per warehouse. */
@Composable
fun MobileStockReportScreen(back: () -> Unit, warehouseId: Long? = null) {
    // warehouseId is fixed for the screen. null requests the report with no warehouse.
    val state = rememberReport { ApiProvider.api.stockReport(warehouseId) }
    ReportScaffold("Stok Raporu", back) {
        item { ReportRefreshButton(state.refresh)(this) }
        item { ReportQueryField(state.query)(this) }
        state.error.value?.let { message -> item { ReportErrorItem(message)(this) } }
        // The totals card takes the whole report, so it does not change with the query.
        state.report.value?.let { report -> item(content = StockTotalsItem(report)) }
        items(matching(state.report.value, state.query.value)) { row ->
            ReportRowCard(text(row, "warehouseName"), "Miktar ${text(row, "quantity")} · Değer ${money(text(row, "valueTry"), "TRY")}")
        }
        // The warehouseId parameter is sent only when a warehouse was given; otherwise the map is
        // empty.
        item { ReportExportActions(NativeReport.Stock, warehouseId?.let { mapOf("warehouseId" to it.toString()) }.orEmpty()) }
    }
}

/** Open balances per customer and sales rep on a day. */
@Composable
fun MobileAgingReportScreen(back: () -> Unit, initialAsOf: String? = null) {
    // Defaults to today as an ISO date.
    val asOf = remember { mutableStateOf(initialAsOf ?: reportToday().toString()) }
    val selected = remember { mutableStateOf<Long?>(null) }
    val state = rememberReport { ApiProvider.api.agingReport(asOf.value) }
    ReportScaffold("Cari Yaşlandırma", back) {
        // The date chips get both the date and the refresh counter.
        item { with(MobileAgingDateChips(asOf, state.refresh)) { Content() } }
        item { with(MobileAgingRefreshButton(state.refresh)) { Content() } }
        item { with(MobileAgingQueryField(state.query)) { Content() } }
        state.error.value?.let { message -> item { with(MobileAgingErrorItem(message)) { Content() } } }
        // Computed once so the total card and the list use the same filtered rows.
        val rows = matching(state.report.value, state.query.value)
        // Through shownTotal the card sums balanceTry over only the rows the query keeps.
        state.report.value?.let { report -> item { with(MobileAgingTotalItem(shownTotal(report, rows, "total", "balanceTry"))) { Content() } } }
        // MobileAgingSelectRow supplies each row's click action from the row and the selected
        // state.
        items(rows) { row ->
            ReportRowCard(
                text(row, "customerName"),
                "Plasiyer ${text(row, "representativeName")} · Bakiye ${money(text(row, "balanceTry"), "TRY")}",
                MobileAgingSelectRow(row, selected),
            )
        }
        // Exports with the current as-of date.
        item { with(MobileAgingExportActions(mapOf("asOf" to asOf.value))) { Content() } }
    }
}

/** Profit, sales and cost between two days. */
@Composable
fun MobileProfitabilityReportScreen(back: () -> Unit, initialFrom: String? = null, initialTo: String? = null) {
    val from = remember { mutableStateOf(initialFrom ?: reportToday().withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(initialTo ?: reportToday().toString()) }
    // The range is read when a load runs, so edited dates apply on the next refresh.
    val state = rememberReport { ApiProvider.api.profitabilityReport(from.value, to.value) }
    ReportScaffold("Kârlılık Raporu", back) {
        item { ReportFromToRow(from, to)(this) }
        item { ReportRefreshButton(state.refresh)(this) }
        item { ReportQueryField(state.query)(this) }
        state.error.value?.let { message -> item { ReportErrorItem(message)(this) } }
        // The total card uses the unfiltered report, whatever the query.
        state.report.value?.let { report -> item { ReportTotalItem(report)(this) } }
        items(matching(state.report.value, state.query.value)) { row ->
            ReportRowCard(text(row, "productName"), "Satış ${text(row, "salesTry")} · Maliyet ${text(row, "costTry")} · Kâr ${text(row, "profitTry")}")
        }
        item { ReportExportActions(NativeReport.Profitability, mapOf("from" to from.value, "to" to to.value)) }
    }
}

/** Purchased, sold and returned quantities per product; the search goes to the server. */
@Composable
fun MobileProductFlowReportScreen(back: () -> Unit, initialSearch: String? = null) {
    // Its own query state, separate from ReportState.query, because this report's search goes to
    // the server rather than to matching.
    val query = remember { mutableStateOf(initialSearch.orEmpty()) }
    // The trimmed search is sent, and a blank search becomes null. The server filters, and a new
    // search applies on refresh.
    val state = rememberReport { ApiProvider.api.productPurchaseSalesReport(query.value.trim().ifBlank { null }) }
    ReportScaffold("Ürün Alış-Satış Raporu", back) {
        item { MobileProductFlowQueryField(query)(this) }
        item { ReportRefreshButton(state.refresh)(this) }
        state.error.value?.let { message -> item { MobileProductFlowErrorBanner(message)(this) } }
        state.report.value?.let { report -> item { MobileProductFlowTotalsCard(report)(this) } }
        // Rows are listed unfiltered on the device and keyed by product id, falling back to 0L
        // when MobileProductFlowProductIdKey gives none.
        items(state.report.value?.sRows("rows").orEmpty(), key = { MobileProductFlowProductIdKey(it) ?: 0L }) { row ->
            ReportRowCard(
                text(row, "productName"),
                "Alış ${text(row, "purchasedQuantity")} · Satış ${text(row, "soldQuantity")} · İade ${text(row, "returnedQuantity")} · Net ${text(row, "netSoldQuantity")}",
            )
        }
        // The search parameter is sent only when the trimmed query is non-empty.
        item { ReportExportActions(NativeReport.ProductFlow, query.value.trim().takeIf { it.isNotEmpty() }?.let { mapOf("search" to it) }.orEmpty()) }
    }
}

/** Payments to personnel between two days. */
@Composable
fun MobilePersonnelPaymentsReportScreen(back: () -> Unit, initialFrom: String? = null, initialTo: String? = null) {
    val from = remember { mutableStateOf(initialFrom ?: reportToday().withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(initialTo ?: reportToday().toString()) }
    // Holds the selected row object itself. paymentClick compares by identity, so after a reload
    // the new row objects match no earlier selection.
    val selected = remember { mutableStateOf<JsonObject?>(null) }
    // Scope handed down for the list's click handlers.
    val coroutine = rememberCoroutineScope()
    val state = rememberReport { ApiProvider.api.personnelPaymentsReport(from.value, to.value) }
    ReportScaffold("Personel Ödemeleri", back) {
        // The same filtered rows feed both the list and shownTotal.
        val rows = matching(state.report.value, state.query.value)
        // The card's report has totalAmountTry re-summed from amountTry over the filtered rows
        // when the query removes any.
        MobilePersonnelPaymentsReportListBuilder(
            rows, from, to, state.refresh, state.query, state.error, mutableStateOf(state.report.value?.let { shownTotal(it, rows, "totalAmountTry", "amountTry") }), coroutine, selected,
        )(this)
        // Exports with the current from/to fields.
        item { ReportExportActions(NativeReport.PersonnelPayments, mapOf("from" to from.value, "to" to to.value)) }
    }
}

/**
 * Draws PersonnelPaymentsReportItem's content inside a lazy item.
 */
@Composable
internal fun LazyItemScope.PersonnelFilters(from: MutableState<String>, to: MutableState<String>, refresh: MutableState<Int>) =
    with(PersonnelPaymentsReportItem(from, to, refresh)) { Content() }

/**
 * Every keystroke writes the query, so the list filter applies as the user types.
 */
@Composable
internal fun PersonnelSearch(query: MutableState<String>) = SearchField(query.value, { query.value = it }, "Personel ara")

/**
 * Wraps ErrorBanner for the personnel list.
 */
@Composable
internal fun PersonnelErrorBanner(message: String) = ErrorBanner(message)

/**
 * The count comes from the report's rows. With shownTotal's copy, 5 payments filtered to 2 read "2
 * ödeme" beside the 2 rows' total.
 */
@Composable
internal fun PersonnelReportCard(report: JsonObject) =
    ReportTotalCard("Toplam ödeme", money(text(report, "totalAmountTry"), "TRY"), "${report.sRows("rows").size} ödeme")

/** A tapped payment becomes the selected one; its detail shows under the row. */
@Suppress("UNUSED_PARAMETER")
internal fun paymentClick(scope: CoroutineScope, row: JsonObject, selected: MutableState<JsonObject?>, error: MutableState<String?>): () -> Unit =
    { selected.value = if (selected.value === row) null else row }

/**
 * One payment's body: name, then date and type in small text, then the TRY amount.
 */
@Composable
internal fun paymentContent(row: JsonObject) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(text(row, "personnelName"), fontWeight = FontWeight.SemiBold)
        Compact("${text(row, "paymentDate")} · ${text(row, "paymentTypeName")}")
        Text(money(text(row, "amountTry"), "TRY"))
    }
}
