/*
 * Renders one lazy-list row for items[index], with headline and supporting content built from that
 * JSON object. The row takes clicks only while editable is true; a click passes the item and the
 * shared targetState to PrintDesignEditableClick.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class PrintDesignEditableItemContent(
    private val items: List<JsonObject>,
    private val editable: Boolean,
    private val targetState: MutableState<PrintDesignTarget?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]
        ListItem(
            headlineContent = PrintDesignEditableHeadline(item),
            supportingContent = PrintDesignEditableSupporting(item),
            modifier = Modifier.clickable(
                enabled = editable,
                onClick = PrintDesignEditableClick(item, targetState)
            )
        )
    }
}
