/*
 * Draws one row as a full-width card with the Surface container color. The card's body is
 * ProductNameCardContent applied to the JSON object stored at the given index.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

class ItemCard16(private val items: List<JsonObject>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Any index outside 0 until items.size throws IndexOutOfBoundsException here.
        val item = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Surface),
        ) { ProductNameCardContent(item) }
    }
}
