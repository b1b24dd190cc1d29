/*
 * Shows a picker with two list type codes, 1 and 2, bound to typeState. A new selection goes
 * through PriceListFormTypeChange, which accepts it only while linesState is empty.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.PriceListFormTypeItem(
    typeState: MutableState<Int>,
    linesState: MutableState<List<PriceLineState>>,
) {
    SimplePicker(
        label = "Liste tipi",
        items = listOf(1 to "Ödeme bazlı", 2 to "Klasik"),
        selected = typeState.value,
        onSelected = remember { PriceListFormTypeChange(linesState, typeState) },
    )
}
