/*
 * Fills the stock screen's lazy list when called with a LazyListScope: a search field, filter and
 * toggle rows, status rows, then either product cards or movement cards. Every choice is made by
 * reading the shared MutableState values at the time of the call. Clicking a product card writes
 * that product into productState. showMovementsState switches the list between product mode and
 * movement mode.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

/**
 * paging may be null; the loading, error and empty checks below then fall back to loadingState and
 * errorState alone.
 */
internal class StockScreenListContent(
    private val paging: InventoryPage?,
    private val canViewMovements: Boolean,
    private val visible: List<JsonObject>,
    private val queryState: MutableState<String>,
    private val showMovementsState: MutableState<Boolean>,
    private val warehouses: List<String>,
    private val warehouseState: MutableState<String>,
    private val conditionState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val productState: MutableState<Long?>,
    private val depotState: MutableState<Long?>,
    private val movementsState: MutableState<List<JsonObject>>
) : Function1<LazyListScope, Unit> {

    override fun invoke(listScope: LazyListScope) {
        listScope.item(content = StockSearchFieldItem(queryState))
        // The inventory search row is added only when paging exists and the list is in product
        // mode.
        if ((paging != null) && !showMovementsState.value) listScope.item { with(InventorySearchItemContent(paging, queryState)) { Content() } }
        listScope.item { StockScreenWarehouseItem(warehouses, warehouseState)(this) }
        listScope.item { StockScreenConditionItem(conditionState)(this) }
        if (canViewMovements) listScope
            .item { StockScreenMovementsItem(showMovementsState)(this) }
        // A loading row appears if either source is loading; null paging counts as not loading.
        if (((paging?.loading) ?: false) || loadingState.value)
            listScope.item { LoadingBox() }
        // The paging error is used first, so errorState is shown only when paging is null or has
        // no error.
        val error: String? = paging?.error ?: errorState.value
        if (error != null) listScope.item(content = StockErrorBannerItem(error))
        // With paging null, the paging term is true. Example: paging null, loadingState false,
        // product mode, visible empty gives the empty state, even if an error banner was also
        // added.
        if ((if ((paging != null)) !paging.loading else !false) && !loadingState.value && !showMovementsState.value
            && visible.isEmpty()
        )
            listScope.item { StockEmptyState(queryState) }
        // Compose item keys must be unique within the list, so productKey has to give each visible
        // row a distinct key.
        if (!showMovementsState.value) listScope.items(
            visible,
            key = { row -> productKey(row) }
        ) { row ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        // Rows open the product only for users allowed to view products.
                        if (ApiProvider.currentPermissions.contains(
                                "Inventory.Products.View"
                            )
                        ) Modifier.clickable(onClick = ProductClickAction(row, productState)) else Modifier
                    ),
                shape = MaterialTheme.shapes.medium,
                colors = CardDefaults.cardColors(containerColor = dashboardPanel)
            ) { ProductDepotContent(row, depotState) }
        }
        // In movement mode an empty movement list shows a placeholder, and the items call below
        // then adds no rows.
        if (showMovementsState.value && movementsState.value.isEmpty())
            listScope.item { StockMovementsEmpty() }
        // movementKey must give each movement row a distinct key, for the same reason as
        // productKey.
        if (showMovementsState.value) listScope.items(
            movementsState.value,
            key = { row -> movementKey(row) }
        ) { row ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                colors = CardDefaults.cardColors(containerColor = dashboardPanel)
            ) { MovementContent(row) }
        }
    }
}
