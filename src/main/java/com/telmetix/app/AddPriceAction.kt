/*
 * Appends one blank price row by assigning a new list, so Compose readers of the state see the
 * change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.ContractPrice

internal class AddPriceAction(
    private val prices: MutableState<List<ContractPrice>>) : Function0<Unit> {
    override fun invoke() {
        prices.value = prices.value + ContractPrice("", "")
    }
}
