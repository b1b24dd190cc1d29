/*
 * Builds the pieces of the dashboard product list: a product card, a one-based pager, a search
 * header and a summary with a cost toggle. Search submits and pager clicks only write to the page,
 * query and retry states they are handed, so loading happens wherever those states are observed.
 * Product values come from JSON text fields; numbers fall back to 0 and the currency to TRY.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

/*
 * The pieces of the dashboard product list (`/dashboard/urunler?q=&page=&pageSize=`, DashboardProductScreen and
 * DashboardProductLazyContent): a product's card with stock and prices, the pager, the search header.
 */

internal val PremiumBlue = Color(0xFF1D4ED8)

/**
 * The same retryable banner as the customer detail error card.
 */
@Composable
internal fun ErrorCard(message: String, retry: () -> Unit) = ErrorBanner(message, onRetry = retry)

/** A product: name, code and barcode, stock, sales price and, when asked for, its cost. */
@Composable
internal fun DashboardProductRow(product: JsonObject, showCost: Boolean, open: () -> Unit) =
    Card(Modifier.fillMaxWidth().clickable(onClick = open)) { productContent(product, "", true, remember(showCost) { mutableStateOf(showCost) }) }

/**
 * Draws a product's lines in a padded column. The cost line appears only when canViewCost and
 * showCost.value are both true.
 */
@Composable
internal fun productContent(item: JsonObject, origin: String, canViewCost: Boolean, showCost: MutableState<Boolean>) =
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(item.text("name"), style = MaterialTheme.typography.titleMedium)
        // A blank code or barcode is dropped before joining, so a product with only a code shows
        // no trailing separator.
        Text(listOf(item.text("code"), item.text("barcode")).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)
        Text("Stok ${item.text("stockQuantity", "0")} · Satış ${money(item.text("salesPrice", "0"), item.text("currencyCode", "TRY"))}")
        if (canViewCost && showCost.value) Text("Maliyet ${money(item.text("costPrice", "0"), item.text("currencyCode", "TRY"))}", color = Muted)
    }

/** Shown when a page holds no product. */
@Composable
internal fun SkeletonCard() = Card(Modifier.fillMaxWidth()) { Text("Ürün bulunamadı.", Modifier.padding(12.dp), color = Muted) }

/** Pages count from 1: "page / pageCount" between previous and next. */
@Composable
internal fun DashboardListPager(data: JsonObject?, select: (Int) -> Unit) {
    // Without data, the early return draws no pager at all.
    val page = data?.let { sId(it, "page").toInt() } ?: return
    // A zero or negative page count from the response still shows as 1.
    val pageCount = sId(data, "pageCount").toInt().coerceAtLeast(1)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Previous is off on page 1 and next is off on the last page: on page 3 of 3, 3 < 3 is
        // false.
        TextButton(onClick = { select(page - 1) }, enabled = page > 1) { previousLabel() }
        Text("$page / $pageCount")
        TextButton(onClick = { select(page + 1) }, enabled = page < pageCount) { nextLabel() }
    }
}

@Composable
internal fun previousLabel() = Text("Önceki")

@Composable
internal fun nextLabel() = Text("Sonraki")

/** A search from the header: the field keeps the text, the request the trimmed text, from page 1. */
internal fun submit(search: MutableState<String>, query: MutableState<String>, page: MutableIntState, retry: MutableIntState, value: String) {
    // The field keeps exactly what was typed, spaces included, while the request uses the trimmed
    // text.
    search.value = value
    query.value = value.trim()
    // Each new search starts again from page 1.
    page.intValue = 1
    // Retry is bumped on every submit, so this counter changes even when the same query is sent
    // again from page 1.
    retry.intValue += 1
}

/**
 * The error state is copied into a nullable state that is remembered on its text, so a fresh copy
 * is made each time the error text changes.
 */
@Composable
internal fun LazyItemScope.DashboardProductHeader(
    search: MutableState<String>, query: MutableState<String>, page: MutableIntState, retry: MutableIntState,
    busy: MutableState<Boolean>, error: MutableState<String>,
) = DashboardProductSearchItem(search, query, page, retry, busy, remember(error.value) { mutableStateOf(error.value.ifEmpty { null }) })(this)

@Composable
internal fun DashboardProductSummary(data: JsonObject, canViewCost: Boolean, showCost: MutableState<Boolean>) = Column {
    Text("${sId(data, "totalCount")} ürün")
    // The toggle is offered only with cost permission. It flips showCost, which productContent
    // checks before drawing the cost line.
    if (canViewCost) TextButton(onClick = { showCost.value = !showCost.value }) { Text(if (showCost.value) "Maliyetleri gizle" else "Maliyet fiyatlarını da göster") }
}

/**
 * Writes the tapped product's id into the selection state.
 */
internal fun onProductClick(item: JsonObject, selected: MutableState<Long?>) {
    selected.value = sId(item, "id")
}

@Composable
internal fun ProductNameCardContent(item: JsonObject) = Text(item.firstText("name", "title"), Modifier.padding(12.dp))
