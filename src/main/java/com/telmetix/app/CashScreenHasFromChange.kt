/*
 * Toggle handler that copies each checked value into the shared hasFrom flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenHasFromChange(
    private val hasFrom: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        hasFrom.value = value
    }
}
