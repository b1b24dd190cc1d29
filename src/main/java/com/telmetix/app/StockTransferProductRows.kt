/*
 * Adds one list item for choosing the product. When online, a search box queries the server;
 * otherwise a picker lists the locally held products. Either way the chosen id ends up in product.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem

internal fun stockTransferProductRows(
    online: Boolean,
    selectedProduct: MutableState<JsonObject?>,
    product: MutableState<Long>,
    products: MutableState<List<OptionItem>>,
): LazyListScope.() -> Unit = {
    item {
        if (online) {
            // Only the currently selected product, if any, is passed as the shown result; picking
            // a search hit updates both selectedProduct and product through
            // stockTransferProductSelected.
            InlineDocumentSearch(
                listOfNotNull(selectedProduct.value),
                product.value,
                "Ürün kodu, adı veya barkodu ara",
                { query -> searchStockTransferProducts(query) },
                remember { stockTransferProductSelected(selectedProduct, product) },
            )
        } else {
            // Offline, only the id changes and selectedProduct is left as it is.
            OptionPicker("Ürün", products.value, product.value, remember { stockTransferProductChanged(product) })
        }
    }
}
