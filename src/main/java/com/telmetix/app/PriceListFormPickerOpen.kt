/*
 * A callable that sets the picker flag to true. Nothing here sets it back to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormPickerOpen(private val pickerOpenState: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        pickerOpenState.value = true
    }
}
