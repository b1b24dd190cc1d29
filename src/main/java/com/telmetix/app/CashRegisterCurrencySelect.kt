/*
 * Stores a picked currency; picker positions count from one, so 1 selects currencies[0].
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashRegisterCurrencySelect(
    private val currencies: List<String>,
    private val currencyState: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        currencyState.value = currencies[it - 1]
    }
}
