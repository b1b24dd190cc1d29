/*
 * Adds one list item with two pickers, the transfer type and the source warehouse. Picking a
 * source goes through stockTransferSourceChanged, which may also reset the destination.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.OptionItem

internal fun stockTransferWarehouseRows(
    transferType: MutableState<Int>,
    warehouses: MutableState<List<OptionItem>>,
    sourceIds: Set<Long>,
    source: MutableState<Long>,
    destination: MutableState<Long>,
): LazyListScope.() -> Unit = {
    item {
        // Type values run from 0 to 5, with 0 as the unselected placeholder; the chosen number is
        // stored in transferType.
        SimplePicker(
            "Transfer tipi",
            listOf(0 to "Seçiniz", 1 to "Depolar arası transfer", 2 to "Şubeler arası transfer", 3 to "Araç yükleme", 4 to "Ek yükleme (araca)", 5 to "Stok geri alımı (araçtan)"),
            transferType.value,
            remember { stockTransferTypeChanged(transferType) },
        )
        // Only warehouses whose ids are in sourceIds are offered here, while the destination reset
        // in the callback searches the full warehouses list.
        OptionPicker(
            "Kaynak depo",
            warehouses.value.filter { it.id in sourceIds },
            source.value,
            remember { stockTransferSourceChanged(source, destination, warehouses) },
        )
    }
}
