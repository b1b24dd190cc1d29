/*
 * Draws one row as a full-width card with the Surface container color. The JSON object at the
 * given index and the currency string are passed unchanged to ClosingLineCardContent, which fills
 * the card.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

class ItemCard12(
    private val items: List<JsonObject>,
    private val currency: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException before
        // any card is drawn.
        val item = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Surface),
        ) { ClosingLineCardContent(item, currency) }
    }
}
