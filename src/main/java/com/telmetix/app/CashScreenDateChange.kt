/*
 * Change handler that writes each new date string into the shared state unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CashScreenDateChange(
    private val date: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        date.value = value
    }
}
