/*
 * Toggle handler that copies each checked value into the shared hasTo flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenHasToChange(
    private val hasTo: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        hasTo.value = value
    }
}
