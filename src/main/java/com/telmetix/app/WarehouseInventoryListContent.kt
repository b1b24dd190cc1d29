/*
 * Emits the rows of a lazy list for one warehouse screen and serves as the list's content lambda.
 * Each call adds, in order, an error row, a loading row, the warehouse header and the inventory
 * section, each only when its data is present. Items are narrowed by the shared filter once, so
 * the inventory header and the item rows use the same filtered list.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class WarehouseInventoryListContent(
    private val warehouse: JsonObject?,
    private val inventory: JsonObject?,
    private val errorState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val id: Long,
    private val permissions: Set<String>,
    private val adjustingState: MutableState<Boolean>,
    private val editingState: MutableState<Boolean>,
    private val filter: RecordListFilterState,
    private val conditions: List<String>,
    private val productState: MutableState<Long?>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        errorState.value?.let { error ->
            lazyColumn.item { ErrorMessage(error) }
        }
        // The loading row shows only while neither data nor an error has arrived, so an error
        // replaces it.
        if (dataState.value == null && errorState.value == null) {
            lazyColumn.item { LoadingIndicator() }
        }
        warehouse?.let { data ->
            lazyColumn.item { WarehouseHeader(data, id, permissions, adjustingState, editingState) }
        }
        inventory?.let { data ->
            val allItems = data.sRows("items")
            // A selection of 0 keeps every condition, and any other value keeps only items whose
            // condition id equals it, so 3 keeps items with condition 3. The text query must match
            // as well.
            val filteredItems = allItems.filter { item ->
                (filter.selection == 0 || filter.selection.toLong() == item.sId("condition")) &&
                    recordMatches(filter.query, item.sText("name"), item.sText("code"))
            }
            lazyColumn.item { InventoryHeader(data, filteredItems) }
            lazyColumn.item { InventoryFilterBar(filter, conditions) }
            if (filteredItems.isEmpty()) {
                lazyColumn.item { EmptyInventory(allItems) }
            }
            lazyColumn.items(
                filteredItems,
                key = { item -> InventoryItemKey(item) },
            ) { item ->
                val quantity = item.sDecimal("quantity")
                // A blank threshold never flags an item. With the alert on and a threshold of 5, a
                // quantity of 5 is critical and 5.5 is not.
                val isCritical = item.sBool("criticalStockAlertEnabled") &&
                    item.sText("criticalStockThreshold").isNotBlank() &&
                    quantity <= item.sDecimal("criticalStockThreshold")
                ListItem(
                    headlineContent = { InventoryItemHeadline(item) },
                    supportingContent = { InventoryItemSupporting(item, isCritical, quantity) },
                    modifier = Modifier.clickable(
                        enabled = permissions.contains("Inventory.Products.View"),
                        onClick = InventoryItemClick(item, productState),
                    ),
                )
            }
        }
    }
}
