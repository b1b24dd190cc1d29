/*
 * Fills a lazy list with product search results. Each product becomes a card wrapping a selection
 * button. A hint follows when no product matched or when the server reports more results than were
 * returned.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierProducts

internal class ProductSearchResults(
    private val found: CashierProducts,
    private val select: (CashierOption) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keying by product id keeps each item's state attached to its product when the results
        // change.
        lazyColumn.items(found.products, key = { it.id }) { option -> CashierSectionCard({
                                    ProductSearchOptionButton(select, option)(this) }) }
        if (found.products.isEmpty()) lazyColumn.item { emptyProductsMessage() }
        // hasMore means the list is truncated, so the user is asked to narrow the search.
        if (found.hasMore) lazyColumn.item { moreProductsMessage() }
    }
}

@Composable
internal fun emptyProductsMessage() {
    Text(text = "Ürün bulunamadı.", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun moreProductsMessage() {
    Text(
        text = "Daha fazla ürün için aramayı daraltın.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
