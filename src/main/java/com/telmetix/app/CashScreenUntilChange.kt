/*
 * Change handler that writes each new end date string into until unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenUntilChange(
    private val until: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        until.value = value
    }
}
