/*
 * Renders the stock row at a given index as a Material 3 ListItem, with headline and supporting
 * content taken from that row's JSON object.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject

internal class ItemListItemContent(
    private val items: List<JsonObject>,
) {
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val json = items[index]
        ListItem(headlineContent = { CashierClosingItemHeadline(json) }, supportingContent = { CashierClosingItemSupporting(json) })
    }
}
