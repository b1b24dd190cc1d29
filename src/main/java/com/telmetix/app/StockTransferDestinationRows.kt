/*
 * Adds one list item holding the destination warehouse picker, whose choices and selection come
 * from the shared state holders passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.OptionItem

internal fun stockTransferDestinationRows(
    destinations: MutableState<List<OptionItem>>,
    destinationIds: Set<Long>,
    source: MutableState<Long>,
    destination: MutableState<Long>,
): LazyListScope.() -> Unit = {
    item {
        // Options are limited to ids in destinationIds and exclude the current source, so source
        // and destination can't match; remember keeps one callback across recompositions.
        OptionPicker(
            "Hedef depo",
            destinations.value.filter { it.id in destinationIds && it.id != source.value },
            destination.value,
            remember { stockTransferDestinationChanged(destination) },
        )
    }
}
