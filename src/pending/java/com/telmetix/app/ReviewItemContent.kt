/*
 * Draws one review row of a lazy list as a ListItem. Its headline and supporting content are built
 * from the row, and its click handler is built from the row and the selected state holder.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

class ReviewItemContent(
    private val items: List<JsonObject>,
    private val selected: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val row = items[index]
        ListItem(
            headlineContent = ItemHeadline(row),
            supportingContent = ItemSupporting(row),
            modifier = Modifier.clickable(onClick = ItemClickAction(row, selected)),
        )
    }
}
