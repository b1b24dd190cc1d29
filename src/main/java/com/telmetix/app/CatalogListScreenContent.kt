/*
 * Builds the item list for a catalog screen as a LazyListScope lambda. It adds header rows first:
 * an optional barcode button, the search field, inventory search when paging is present, list
 * options, a batch labels button, entity filters and a record count. Then come the loading, error
 * and empty rows, and finally one clickable card per object in visible. The caller owns all state
 * and passes it in as MutableState. This code writes only filterState itself, through the
 * EntityFilters callback, and hands the other states to child composables.
 */
package com.telmetix.app

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.math.BigDecimal

/**
 * Returns a lambda rather than emitting items directly, so nothing is added until a lazy list
 * invokes it with its scope. When paging is non-null, its loading and error values replace
 * loadingState and errorState. Example: paging null, loadingState false, errorState null and
 * visible empty shows only the empty box after the headers.
 */
internal fun catalogListScreenContent(
    kind: CatalogKind,
    paging: InventoryPage?,
    productList: Boolean,
    visible: List<JsonObject>,
    generatingBarcodesState: MutableState<Boolean>,
    queryState: MutableState<String>,
    nameFilterState: MutableState<String>,
    codeFilterState: MutableState<String>,
    identifierFilterState: MutableState<String>,
    showOptionsState: MutableState<Boolean>,
    filterState: MutableState<EntityFilter>,
    hiddenFieldsState: MutableState<Set<String>>,
    preferences: SharedPreferences,
    displayKey: String,
    batchLabelsState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    select: (Long) -> Unit,
    ratesState: MutableState<Map<String, BigDecimal>>,
    ratesLoadingState: MutableState<Boolean>
): LazyListScope.() -> Unit = {
    if (kind == CatalogKind.Product && "Inventory.Products.Edit" in ApiProvider.currentPermissions) {
        // Added only when kind is Product and the edit permission string is present in
        // ApiProvider.currentPermissions.
        item { CatalogListItemButtonContent(generatingBarcodesState) }
    }
    item { with(SearchFieldItemContent(queryState, kind)) { Content() } }
    paging?.let { item { with(InventorySearchItemContent(it, queryState)) { Content() } } }
    if (productList) item {
        // CatalogListOptionsItem returns a function, which is applied here to the item scope; it
        // appears only when productList is true.
        CatalogListOptionsItem(paging, nameFilterState, codeFilterState, identifierFilterState, queryState, showOptionsState, filterState, hiddenFieldsState, preferences, displayKey)(this)
    }
    if (kind == CatalogKind.Product) item { BatchLabelsButton(batchLabelsState)(this) }
    item { EntityFilters(filterState.value, remember { { filter: EntityFilter -> filterState.value = filter } }) }
    item { Text("${visible.size} kayıt", color = dashboardMuted, style = MaterialTheme.typography.labelMedium) }
    val isLoading = paging?.loading ?: loadingState.value
    if (isLoading) item { LoadingBox() }
    val error = paging?.error ?: errorState.value
    error?.let { item { ErrorBanner(it) } }
    if (!isLoading && visible.isEmpty() && error == null) item { EmptyBox("Kayıt bulunamadı.") }
    items(visible, key = { "catalog-${kind.name}-${it.long("id")}" }) { item ->
        val details = if (kind == CatalogKind.Product) {
            // listOfNotNull drops blank manufacturer and barcode parts, so code "A1", a blank
            // manufacturer and barcode "869" give "Sistem: A1 · Barkod: 869". Other kinds show
            // only the code.
            listOfNotNull(
                "Sistem: ${item.text("code")}",
                item.text("manufacturerCode").ifBlank { null }?.let { "Üretici: $it" },
                item.text("barcode").ifBlank { null }?.let { "Barkod: $it" }
            ).joinToString(" · ")
        } else item.text("code")
        // Tapping the card passes the object's "id" to select. The item key above embeds the same
        // id, so ids must be unique within visible.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { select(item.long("id")) },
            colors = CardDefaults.cardColors(containerColor = dashboardPanel),
            shape = MaterialTheme.shapes.medium
        ) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(item.productDisplayName(), color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text(details, color = dashboardMuted, style = MaterialTheme.typography.bodySmall, maxLines = 4, overflow = TextOverflow.Ellipsis)
                    if (productList) {
                        // Rate fields are skipped here because CatalogRateItem shows them below.
                        // Any field for which hiddenProductFieldValue returns null adds no chip,
                        // and reading hiddenFieldsState.value makes the chips recompose when that
                        // set changes.
                        val visibleNames = ALL_PRODUCT_FIELDS.filter { it !in CATALOG_RATE_FIELDS }.mapNotNull { hiddenProductFieldValue(item, it, hiddenFieldsState.value) }
                        if (visibleNames.isNotEmpty()) {
                            Spacer(Modifier.height(6.dp))
                            // The scroll state is remembered per card, so a long chip row scrolls
                            // sideways instead of wrapping.
                            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The chips are always selected and their click does nothing, so
                                // they only display values.
                                visibleNames.forEach { (name, value) ->
                                    FilterChip(selected = true, onClick = {}, label = { Text("$name: $value", style = MaterialTheme.typography.labelSmall) })
                                }
                            }
                        }
                    }
                    // Rendered for every kind, sharing one rates map and loading flag across all
                    // cards.
                    CatalogRateItem(kind, item, ratesState, ratesLoadingState)
                }
            }
        }
    }
}
