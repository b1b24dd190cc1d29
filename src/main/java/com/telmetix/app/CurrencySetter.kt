/*
 * Maps an integer code to a currency string held in state: 2 gives USD, 3 gives EUR, and any other
 * value gives TRY.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CurrencySetter(private val currency: MutableState<String>) : (Int) -> Unit {
    override fun invoke(it: Int) {
        currency.value = when (it) {
            2 -> "USD"
            3 -> "EUR"
            else -> "TRY"
        }
    }
}
