/*
 * Shows the market report. MobileMarketReportScreen keeps the date range, section, page and
 * activity filters in remembered states seeded from the filters map, and a LaunchedEffect fetches
 * the report whenever the refresh counter, the section or the page changes. The fetch reads the
 * other filter states only when it runs, so editing them alone does not reload; one of those three
 * keys has to change. The result, the loading flag and the error flow into
 * MobileMarketReportContent, which builds the list from the small composables and callable classes
 * below: header card, paging row, hour picker, row body and banners.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.time.ZoneId
import kotlin.coroutines.cancellation.CancellationException

// The market (B2C) report (Screen.MarketReport, /raporlar/market): the glue around
// MobileMarketReportContent and MobileMarketReportFilterColumn.

/** The report's sections: the value MobileMarketReportContent reads and the picker's label. */
private val marketReportSections = listOf(
    "SoldPage" to "En çok satanlar",
    "ViewedPage" to "En çok görüntülenenler",
    "DaysPage" to "Günler",
    "LocationsPage" to "Konumlar",
    "ActivityPage" to "Ziyaret hareketleri",
    "Statuses" to "Sipariş durumları",
    "Hours" to "Saatler",
)

@Composable
fun MobileMarketReportScreen(back: () -> Unit, filters: Map<String, String> = emptyMap()) {
    // The default range is computed in Istanbul time, so "today" follows that zone rather than the
    // device's.
    val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
    // The first section key found in filters wins. For example, filters {"ViewedPage": "3"} open
    // ViewedPage, and with no section key the screen opens SoldPage.
    val initialSection = marketReportSections.map { it.first }.firstOrNull(filters::containsKey) ?: "SoldPage"
    // Without a from filter, the range starts on the first day of the current month.
    val from = remember { mutableStateOf(filters["from"] ?: today.withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(filters["to"] ?: today.toString()) }
    val section = remember { mutableStateOf(initialSection) }
    // The page comes from the value under the section's own key: "3" gives page 3, while a missing
    // or non-numeric value gives 1.
    val page = remember { mutableStateOf(filters[initialSection]?.toIntOrNull() ?: 1) }
    val location = remember { mutableStateOf(filters["Location"].orEmpty()) }
    val product = remember { mutableStateOf(filters["Product"].orEmpty()) }
    val activityType = remember { mutableStateOf(filters["ActivityType"].orEmpty()) }
    val hour = remember { mutableStateOf(filters["Hour"].orEmpty()) }
    // Raising this counter reruns the fetch even when the section and page stay the same.
    val refresh = remember { mutableStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val data = remember { mutableStateOf<JsonObject?>(null) }
    // A key change cancels the running fetch and starts a new one.
    LaunchedEffect(refresh.value, section.value, page.value) {
        loading.value = true
        error.value = null
        try {
            // Activity filters are sent only for ActivityPage, and blank ones are dropped: a blank
            // hour with location "Ankara" sends only Location.
            val activity = if (section.value != "ActivityPage") emptyMap() else mapOf(
                "ActivityType" to activityType.value, "Location" to location.value, "Product" to product.value, "Hour" to hour.value,
            ).filterValues(String::isNotBlank)
            // With the map plus operator, an activity entry replaces a query entry that has the
            // same key. data changes only on success, so the previous report stays visible while a
            // new one loads or after a failure.
            data.value = ApiProvider.api.marketReport(marketReportQuery(from.value, to.value, section.value, page.value) + activity)
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled fetch is not reported as an error.
            throw e
        } catch (e: Exception) {
            error.value = e.userMessage("Market raporu yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    Scaffold(topBar = { PremiumTopBar("Market Raporu", back) }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The builder's result is applied to this LazyColumn's list scope.
            MobileMarketReportContent(from, page, to, marketReportSections, location, product, section, activityType, hour, refresh, loading, error, data)(this)
        }
    }
}

internal fun marketObject(obj: JsonObject, name: String): JsonObject? = obj.marketObject(name)

@Composable
internal fun MobileMarketReportHeader(
    from: MutableState<String>,
    page: MutableState<Int>,
    to: MutableState<String>,
    choices: List<Pair<String, String>>,
    location: MutableState<String>,
    product: MutableState<String>,
    section: MutableState<String>,
    activityType: MutableState<String>,
    hour: MutableState<String>,
    refresh: MutableState<Int>,
    loading: MutableState<Boolean>,
) = Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
    MobileMarketReportFilterColumn(from, page, to, choices, location, product, section, activityType, hour, refresh, loading)
}

/** A new start date changes the result set, so paging goes back to page 1. */
internal class MobileMarketReportFromDateChange(private val from: MutableState<String>, private val page: MutableState<Int>) : (String) -> Unit {
    override fun invoke(it: String) {
        from.value = it
        // If page is already 1, this write changes no effect key, so the new date is fetched only
        // on the next refresh, section or page change.
        page.value = 1
    }
}

/** "Tüm saatler" stores no hour; "HH:00" stores the hour's number. */
internal class MobileMarketReportHourPick(private val hours: List<String>, private val hour: MutableState<String>) : (String) -> Unit {
    override fun invoke(label: String) {
        // Index 0 of hours is the all-hours label, and a label not in the list gives -1.
        val index = hours.indexOf(label)
        // For example, with hours ["Tüm saatler", "00:00", "01:00"], "01:00" sits at index 2 and
        // stores "1"; index 0 or -1 stores "".
        hour.value = if (index <= 0) "" else (index - 1).toString()
    }
}

@Composable
internal fun MobileMarketReportLoading() = PremiumLoading(Modifier.fillMaxWidth())

@Composable
internal fun MobileMarketReportError(message: String) = ErrorBanner(message)

@Composable
internal fun MobileMarketReportBranchNotice() = NoticeBanner("Web mağazası bu şubeye bağlı değil.")

/**
 * Shows revenue in TRY as the total, with the order and view counts as its subtitle.
 */
@Composable
internal fun MobileMarketReportSummary(report: JsonObject) =
    ReportTotalCard("Toplam ciro", money(text(report, "revenueTry"), "TRY"), "${text(report, "orderCount")} sipariş · ${text(report, "viewCount")} görüntülenme")

@Composable
internal fun MobileMarketReportFooter() = Compact("Tutarlar TRY cinsindendir.")

@Composable
internal fun LazyItemScope.MobileMarketReportEmpty() = EmptyPeriodItem()

@Composable
internal fun MobileMarketReportNoHours() = EmptyState("Saatlik dağılım bu dönem için yok.")

@Composable
internal fun MobileMarketReportHourly(report: JsonObject) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    // Each hour row becomes a single line with its hour, order count and TRY revenue.
    array(report, "hours").forEach { row -> Text("${text(row, "hour")} · ${text(row, "orderCount")} sipariş · ${money(text(row, "revenueTry"), "TRY")}") }
}

/** A section row: its first naming field as the title, its other values under it. */
@Composable
internal fun MobileMarketReportItemBody(item: JsonObject, section: MutableState<String>) {
    // Picks the first naming key with a non-blank value, in this order; a row with only location
    // and orderCount is titled by its location.
    val titleKey = listOf("productName", "name", "date", "location", "status").firstOrNull { text(item, it).isNotBlank() }
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // A row with no naming field falls back to the section key itself, such as "Statuses".
        Text(titleKey?.let { text(item, it) } ?: section.value, fontWeight = FontWeight.SemiBold)
        // Only primitive values are listed, without their keys; the title field, nested objects,
        // arrays and nulls are left out.
        Compact(item.entrySet().filter { it.key != titleKey && it.value.isJsonPrimitive }.joinToString(" · ") { it.value.asString })
    }
}

@Composable
internal fun MobileMarketReportPageDetails(details: JsonObject, page: MutableState<Int>) {
    // Page and page count come from the response, not from the page state, and a missing or zero
    // value becomes 1.
    val current = int(details, "page").coerceAtLeast(1)
    val count = int(details, "pageCount").coerceAtLeast(1)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        // Setting page changes the effect key, so pressing either button triggers a new fetch.
        KobiTextButton(onClick = { page.value = current - 1 }, enabled = current > 1) { Text("Önceki") }
        Text("Sayfa $current / $count · ${text(details, "totalCount")} kayıt")
        // On page 3 of 3 only Önceki is enabled, and when there is a single page both buttons are
        // disabled.
        KobiTextButton(onClick = { page.value = current + 1 }, enabled = current < count) { Text("Sonraki") }
    }
}
