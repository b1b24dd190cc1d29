package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormTypeChange(
    private val linesState: MutableState<List<PriceLineState>>,
    private val typeState: MutableState<Int>,
) : (Int) -> Unit {
    /**
     * A rejected pick leaves typeState as it was, so the picker keeps the old type.
     */
    override fun invoke(
        p1: Int,
    ) {
        // The list type can only change while the list has no lines.
        if (linesState.value.isEmpty()) typeState.value = p1
    }
}
