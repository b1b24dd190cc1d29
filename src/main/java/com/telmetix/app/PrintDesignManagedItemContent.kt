/*
 * Renders one lazy-list row for items[index], with headline and supporting content taken from that
 * JSON object. Clicking works only when managePrinters is true; a click then runs
 * PrintDesignManagedClick with the item and the shared targetState.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class PrintDesignManagedItemContent(
    private val items: List<JsonObject>,
    private val managePrinters: Boolean,
    private val targetState: MutableState<PrintDesignTarget?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items.
        val item = (items[index] as JsonObject)
        ListItem(
            headlineContent = PrintDesignManagedHeadline(item),
            supportingContent = PrintDesignManagedSupporting(item),
            modifier = Modifier.clickable(
                enabled = managePrinters,
                onClick = PrintDesignManagedClick(item, targetState)
            )
        )
    }
}
