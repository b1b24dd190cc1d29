/*
 * Fills a lazy list with one row per visible product and gives each row its price, stock and
 * quantity entry. When no products are visible, it shows a message instead. Every row reads and
 * writes one shared quantities map keyed by product id, so edits are kept through recomposition
 * and scrolling.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class SalesVisitSalePageList(
    private val visible: List<JsonObject>,
    private val quantities: MutableState<Map<Long, String>>,
    private val prices: List<JsonObject>,
    private val stock: List<JsonObject>,
    private val profile: JsonObject
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows are keyed by product id, and Compose throws if two visible products share an id.
        lazyColumn.items(visible.size, key = { sId(visible[it], "id") }) { index ->
            val product = visible[index]
            val productId = sId(product, "id")
            val raw = quantities.value[productId].orEmpty()
            val quantity = salesVisitSalePageQuantity(quantities, product)
            val price = salesVisitSalePagePrice(prices, product)
            val available = salesVisitSalePageAvailable(stock, product)
            // Remembered per product id, and reads quantities.value at call time, so each edit is
            // merged into the latest map.
            val setQuantity = remember(productId) { { text: String -> quantities.value = quantities.value + (productId to text) } }
            SalesVisitProductRow(product, raw, quantity, price, available, setQuantity)
        }
        // Uses the profile's priceMessage, or the built-in text when that is blank.
        if (visible.isEmpty()) lazyColumn.item { Text(sText(profile, "priceMessage").ifBlank { "Ürün bulunamadı. Fiyatlar için Veri al işlemini tamamlayın." }) }
    }
}
