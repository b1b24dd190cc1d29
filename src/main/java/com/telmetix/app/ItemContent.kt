/*
 * Draws one list row per index: it casts the item at that index to a JsonObject, shows a headline,
 * then customer and date over total and currency, and passes the order to select when tapped.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

class ItemContent (private val items: List<Any?>, private val select: (JsonObject) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if the item is not a JsonObject or the index is out of range.
        val order = items[index] as JsonObject
        ListItem(
			{ OrderHeadline(order) },
            modifier = Modifier.clickable { select(order) },
            supportingContent = {
				Text(
					"${sText(order, "customerName")} · ${sText(order, "orderDate")}\n" +
						"${sText(order, "grandTotal")} ${sText(order, "currencyCode")}"
				)
			}
        )
    }
}
