/*
 * Shows a transfer-type picker whose first option means no filter; picking it stores null in
 * typeState, any other option stores its type code.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TransferTypePicker(
    private val typeState: MutableState<Int?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) {
        val options = listOf("Tümü") + (0..5).map(::stockTransferTypeLabel)
        val current = typeState.value
        StringPicker("Transfer tipi", options, current?.let(::stockTransferTypeLabel) ?: options.first(), { selected ->
            typeState.value = (0..5).firstOrNull { stockTransferTypeLabel(it) == selected }
        })
    }
}
