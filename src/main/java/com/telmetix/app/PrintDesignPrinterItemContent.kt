/*
 * Renders one lazy-list row for items[index], with headline and supporting content built from that
 * printer JSON object. Clicks are enabled only when managePrinters is true; a click runs
 * PrintDesignPrinterClick with the item and the shared targetState.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

internal class PrintDesignPrinterItemContent(
    private val items: List<JsonObject>,
    private val managePrinters: Boolean,
    private val targetState: MutableState<PrintDesignTarget?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items.
        val item = (items[index] as JsonObject)
        ListItem(
            headlineContent = PrintDesignPrinterHeadline(item),
            supportingContent = PrintDesignPrinterSupporting(item),
            modifier = Modifier.clickable(
                enabled = managePrinters,
                onClick = PrintDesignPrinterClick(item, targetState)
            )
        )
    }
}
