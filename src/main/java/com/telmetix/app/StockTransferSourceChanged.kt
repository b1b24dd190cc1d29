/*
 * Builds the source warehouse callback, which sets the new source and, when needed, moves the
 * destination off it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.OptionItem

internal fun stockTransferSourceChanged(
    source: MutableState<Long>,
    destination: MutableState<Long>,
    warehouses: MutableState<List<OptionItem>>,
): (Long) -> Unit = { sourceId ->
    source.value = sourceId
    // Keep the destination different from the newly chosen source.
    if (destination.value == sourceId) {
        // For example, with warehouses 1, 2 and 3 and destination 2, choosing source 2 makes the
        // destination 1; with no other warehouse it becomes 0.
        destination.value = warehouses.value.firstOrNull { it.id != sourceId }?.id ?: 0L
    }
}
