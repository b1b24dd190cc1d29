/*
 * Draws one row of a lazy list as a Text holding the item's note field.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class ServiceTicketItemsText20(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(`$this$items`: LazyItemScope, index: Int) {
        // Any element that isn't a JsonObject makes this cast throw.
        val item = items[index] as JsonObject
        Text(item.text("note"))
    }
}
