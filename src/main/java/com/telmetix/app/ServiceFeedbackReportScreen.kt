/*
 * Shows a paged report of customers' service ratings. The screen keeps the filter, page, refresh
 * counter, report and chosen ticket in Compose state, and one LaunchedEffect fetches the report
 * again whenever the session, server, filter, page or counter changes. ServiceFeedbackReportList
 * gets those same holders, and the header, footer and row pieces below write into them. So a chip,
 * a page button, Yenile or a row tap either restarts the fetch or swaps the list for the ticket
 * detail.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import java.util.concurrent.CancellationException

// Customers' ratings of finished service work, a page at a time; a row opens its ticket.
@Composable
fun ServiceFeedbackReportScreen(close: () -> Unit, permissions: Set<String>) {
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Holders keyed on identity and origin start over (filter "all", page 1, no report) when the
    // session or server changes, while loading and refresh keep their values.
    val filter = remember(identity, origin) { mutableStateOf("all") }
    val loading = remember { mutableStateOf(true) }
    val page = remember(identity, origin) { mutableStateOf(1) }
    val refresh = remember { mutableStateOf(0) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    val report = remember(identity, origin) { mutableStateOf<JsonObject?>(null) }
    val selected = remember(identity, origin) { mutableStateOf<Long?>(null) }
    // Changing any key cancels a running fetch and starts a new one; CancellationException is
    // rethrown below so a cancelled fetch leaves error untouched.
    LaunchedEffect(identity, origin, filter.value, page.value, refresh.value) {
        loading.value = true
        error.value = null
        try {
            val result = ApiProvider.api.serviceFeedbackReport(filter.value, page.value)
            // The result is kept only if the session and server are still the ones this fetch
            // began with.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) report.value = result
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Değerlendirmeler yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // While a ticket is chosen, the detail screen replaces the list, and its close callback clears
    // the choice to come back. The return skips the BackHandler below for that composition.
    selected.value?.let { ticket ->
        ServiceTicketDetailScreen(ticket, permissions) { selected.value = null }
        return
    }
    BackHandler(onBack = close)
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = ServiceFeedbackReportList(filter, loading, page, refresh, error, report, selected),
    )
}

/**
 * The first value of each pair is the filter key sent to the server; the second is the chip's
 * label.
 */
private val feedbackFilters = listOf("all" to "Tümü", "low" to "1–2 puan", "high" to "4–5 puan")

@Composable
internal fun ServiceFeedbackTitleItem() = Text("Müşteri değerlendirmeleri", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

// A new filter starts again from the first page.
@Composable
internal fun ServiceFeedbackHeader(filter: MutableState<String>, loading: MutableState<Boolean>, page: MutableState<Int>, refresh: MutableState<Int>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        feedbackFilters.forEach { (key, label) ->
            FilterChip(filter.value == key, { filter.value = key; page.value = 1 }, { Text(label) }, enabled = !loading.value)
        }
        // Raising the counter is what makes the effect fetch again when the filter and page have
        // not changed.
        TextButton({ refresh.value = refresh.value + 1 }, enabled = !loading.value) { Text("Yenile") }
    }
}

@Composable
internal fun ServiceFeedbackErrorItem(message: String) = ErrorBanner(message)

@Composable
internal fun ServiceFeedbackLoadingItem() = Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
internal fun ServiceFeedbackSummary(report: JsonObject) {
    val count = report.int("totalCount")
    Text(
        if (count == 0) "Değerlendirme yok" else "$count değerlendirme · ortalama ${"%.1f".format(report.doubleOrNull("averageRating") ?: 0.0)} / 5",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun ServiceFeedbackEmptyItem() = Text("Bu filtreye uygun değerlendirme yok.", color = MaterialTheme.colorScheme.onSurfaceVariant)

internal fun ServiceFeedbackKey(row: JsonObject): Any = row.long("id")

internal class ServiceFeedbackItemClick(private val row: JsonObject, private val selected: MutableState<Long?>) : () -> Unit {
    override fun invoke() { selected.value = row.long("ticketId") }
}

@Composable
internal fun ServiceFeedbackItemContent(row: JsonObject) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The clamp keeps both repeat counts non-negative: a rating of 7 draws five filled stars,
        // and -1 draws five empty ones.
        val rating = row.int("rating").coerceIn(0, 5)
        // For a rating of 3 on ticket 42 this reads "★★★☆☆ · SV-42".
        Text("★".repeat(rating) + "☆".repeat(5 - rating) + " · SV-${row.long("ticketId")}", style = MaterialTheme.typography.labelLarge)
        Text(row.text("customerName"), fontWeight = FontWeight.Bold)
        row.text("comment").takeIf { it.isNotBlank() }?.let { Text(it) }
        // The time is shown in Istanbul time whatever the device zone is; if ticketDate gives
        // null, the raw createdAtUtc text is shown.
        Text(ticketDate(java.time.ZoneId.of("Europe/Istanbul"), row.text("createdAtUtc"))?.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")) ?: row.text("createdAtUtc"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun ServiceFeedbackFooter(report: JsonObject, page: MutableState<Int>, loading: MutableState<Boolean>) {
    // A missing or zero pageCount counts as one page, so an empty report shows "1 / 1" with both
    // buttons disabled.
    val pageCount = report.int("pageCount").coerceAtLeast(1)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Both page buttons are disabled while loading, so one page step cannot be added on top of
        // a fetch already running.
        TextButton({ page.value = page.value - 1 }, enabled = !loading.value && page.value > 1) { Text("Önceki") }
        Text("${page.value} / $pageCount")
        TextButton({ page.value = page.value + 1 }, enabled = !loading.value && page.value < pageCount) { Text("Sonraki") }
    }
}
