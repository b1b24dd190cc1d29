/*
 * When the quantity field loses focus, its text is reset to the row's quantity, so an emptied
 * field shows the stored value again.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class QuantityFocusChangeHandler(
    private val row: CashierRow,
    private val quantityTextState: MutableState<String>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (!focusState.isFocused) setQuantityText(quantityTextState, row.quantity.toString())
    }
}
