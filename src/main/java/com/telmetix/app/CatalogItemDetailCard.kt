/*
 * Renders one JSON item as a full-width card with 16dp rounded corners and no click handler.
 * CatalogItemDetailBody draws the card's content from both the item and one shared detail object.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

// Detay listesindeki öğe kartı (tıklanamaz).
class CatalogItemDetailCard(
    private val items: List<JsonObject>,
    private val detail: JsonObject
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The item is looked up by index, so the lazy list's count must not exceed items.size.
        val item = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Surface),
        ) {
            // Every card receives the same detail object alongside its own item.
            CatalogItemDetailBody(item, detail)
        }
    }
}
