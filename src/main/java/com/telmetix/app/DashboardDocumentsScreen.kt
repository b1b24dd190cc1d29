/*
 * Routes the dashboard's document lists: open sales orders or one day's collections. A tapped
 * document or a new-document form is shown in place of the list. Two remembered states steer the
 * choice: a selected id is checked first, then the creating flag, and otherwise the list is shown.
 * The callbacks handed down write those states. The file also holds the open-orders row, pager,
 * filter, error and footer pieces, the shared loading and empty panels, and small JSON readers
 * that turn missing values into null or an empty list.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.time.LocalDate
import java.util.concurrent.CancellationException

/*
 * Glue of the dashboard document lists (reports area): the open sales orders (`/satis-siparisleri?openOnly=true`)
 * open DashboardOpenOrdersScreen, one day's collections (`/tahsilatlar?from=D&to=D`) their list; a row opens its
 * document, "Yeni sipariş" / "Yeni tahsilat" its form.
 */
@Composable
fun DashboardDocumentsScreen(openOrders: Boolean, day: String?, close: () -> Unit) {
    // Checked before creating below, so a set id wins when both states are set.
    val selected = remember { mutableStateOf<Long?>(null) }
    val creating = remember { mutableStateOf(false) }
    val family = if (openOrders) "/satis-siparisleri" else "/tahsilatlar"
    // Returning early replaces the whole list with the document view. Its back action clears the
    // id, which brings the list back on the next recomposition.
    selected.value?.let { id -> return ManagementScreen(if (openOrders) "Satış siparişi" else "Tahsilat", "$family/$id") { selected.value = null } }
    // The form path is the same family as the list plus the olustur segment; closing the form
    // clears the flag.
    if (creating.value) return ManagementScreen(if (openOrders) "Yeni sipariş" else "Yeni tahsilat", "$family/olustur") { creating.value = false }
    // Creating orders needs Sales.Orders.Create; the collections list checks
    // Sales.Collections.Create on its own.
    if (openOrders) DashboardOpenOrdersScreen(
        back = close,
        canCreate = ApiProvider.currentPermissions.contains("Sales.Orders.Create"),
        create = DashboardDocumentsStartCreating(creating),
        select = DashboardDocumentsSelectId(selected),
    ) else DashboardCollectionsDay(day.orEmpty(), close, DashboardDocumentsStartCreatingAgain(creating), DashboardDocumentsSelectIdAgain(selected))
}

/** The collections of one day (DashboardDocumentsCollectionsLoader), each with its number, customer and amount. */
@Composable
private fun DashboardCollectionsDay(day: String, close: () -> Unit, create: () -> Unit, select: (Long) -> Unit) {
    // Both states are keyed on day, so a new day starts from no rows and no error instead of
    // showing the previous day's data.
    val rows = remember(day) { mutableStateOf<List<JsonObject>?>(null) }
    val error = remember(day) { mutableStateOf<String?>(null) }
    // Runs again whenever day changes, and the effect cancels the load still running for the old
    // day.
    LaunchedEffect(day) {
        try {
            rows.value = DashboardDocumentsCollectionsLoader(day)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a restarted or departing effect ends quietly instead of
            // showing up as a load error.
            throw e
        } catch (e: Exception) {
            error.value = userMessage(e, "Tahsilatlar yüklenemedi.")
        }
    }
    Scaffold(topBar = { PremiumTopBar("Tahsilatlar · $day", close) }) { inset ->
        LazyColumn(Modifier.fillMaxSize().padding(inset), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (ApiProvider.currentPermissions.contains("Sales.Collections.Create")) item { Button(onClick = create) { Text("Yeni tahsilat") } }
            error.value?.let { message -> item { ErrorBanner(message) } }
            val list = rows.value
            // The spinner shows only while nothing has arrived and nothing has failed; an error
            // replaces it.
            if (list == null && error.value == null) item { LoadingStatePanel() }
            if (list?.isEmpty() == true) item { EmptyStatePanel("Bu gün için tahsilat yok.") }
            // Rows are keyed by id, so every collection in one response needs a distinct id for
            // the lazy list.
            items(list.orEmpty(), key = { it.long("id") }) { row ->
                ListItem(
                    headlineContent = { Text(row.text("collectionNumber")) },
                    supportingContent = { Text(row.text("customerName")) },
                    trailingContent = { Text(money(row.text("amount", "0"), row.text("currencyCode", "TRY"))) },
                    modifier = Modifier.clickable { select(row.long("id")) },
                )
            }
        }
    }
}

/** The first day of this month as ISO text (the open orders' default start). */
internal fun firstDayOfMonth(): String = LocalDate.now().withDayOfMonth(1).toString()

internal val CustomerDetailAction: ImageVector get() = Icons.Default.Add

@Composable
internal fun CustomerDetailErrorCard(message: String, retry: () -> Unit) = ErrorBanner(message, onRetry = retry)

/**
 * A null receiver or an absent array gives an empty list, so callers can iterate without checks.
 */
internal fun JsonObject?.jsonArray(key: String): List<JsonObject> = this?.array(key).orEmpty()
internal fun JsonObject.jsonLong(key: String): Long? = longOrNull(key)
/**
 * Uses the long reader and narrows it with toInt, so a null object or a missing value gives null.
 */
internal fun JsonObject?.jsonInt(key: String): Int? = this?.longOrNull(key)?.toInt()

/** An open order: number, customer and date; its total; a tap selects it. */
@Composable
internal fun DashboardOpenOrderRow(order: JsonObject, select: (Long) -> Unit) {
    // Without an id the row is still drawn, but its click is disabled.
    val id = order.jsonLong("salesOrderId")
    ListItem(
        headlineContent = { Text(order.text("orderNumber")) },
        supportingContent = { Text(listOf(order.text("customerName"), order.text("orderDate").take(10)).filter { it.isNotBlank() }.joinToString(" · ")) },
        trailingContent = { Text(money(order.text("grandTotal", "0"), order.text("currencyCode", "TRY"))) },
        modifier = Modifier.clickable(enabled = id != null) { id?.let(select) },
    )
}

/** Page place of the open orders (page is zero-based) with previous/next. */
@Composable
internal fun OpenOrdersPagination(total: Int, page: Int, pageSize: Int, previous: () -> Unit, next: () -> Unit) {
    // Pages are the total divided by the page size, rounded up, and never fewer than 1; the
    // divisor is clamped to at least 1. For total 101 and pageSize 50, (101 + 49) / 50 = 3 pages;
    // for total 0 the result 0 is lifted to 1.
    val pages = maxOf(1, (total + pageSize - 1) / maxOf(1, pageSize))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        TextButton(previous, enabled = page > 0) { Text("Önceki") }
        Text("Sayfa ${page + 1} / $pages · $total sipariş")
        // Next stays enabled while a later page exists. On page index 2 of 3 pages, 2 + 1 < 3 is
        // false, so the button turns off.
        TextButton(next, enabled = page + 1 < pages) { Text("Sonraki") }
    }
}

// The pieces DashboardOpenOrdersLazyColumn adds.
@Composable
internal fun LazyItemScope.OpenOrdersFilterItem(
    query: MutableState<String>, from: MutableState<String>, to: MutableState<String>, appliedQuery: MutableState<String>,
    appliedFrom: MutableState<String>, appliedTo: MutableState<String>, page: MutableIntState, revision: MutableIntState,
    loading: MutableState<Boolean>, sizes: MutableState<Boolean>, pageSize: MutableIntState,
) = DashboardOpenOrdersItemContent(query, from, to, appliedQuery, appliedFrom, appliedTo, page, revision, loading, sizes, pageSize)(this)

/**
 * The same padded, centred spinner used for the customer record's loading item.
 */
@Composable
internal fun LoadingStatePanel() = Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
internal fun EmptyStatePanel(message: String) = Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
internal fun LazyItemScope.OpenOrdersErrorItem(message: String) = DashboardOpenOrdersErrorText(message)(this)

/**
 * Only the order number is shown. The select action receives the id and ignores it when it is
 * null.
 */
@Composable
internal fun OpenOrderItemContent(row: JsonObject, select: (Long) -> Unit) = ListItem(
    headlineContent = { OpenOrderNumberText(row)() },
    modifier = Modifier.clickable(onClick = OpenOrderSelectAction({ id -> id?.let(select) }, row)),
)

/**
 * A missing total counts as 0 and a missing page size as 50. The buttons move the zero-based page
 * by one, and the pager's enabled checks keep the page in range.
 */
@Composable
internal fun OpenOrdersFooter(response: JsonObject, page: MutableIntState) = OpenOrdersPagination(
    response.jsonInt("total") ?: 0, page.intValue, response.jsonInt("pageSize") ?: 50, { page.intValue -= 1 }, { page.intValue += 1 },
)
