/*
 * Selects or clears one loyalty program, and resets the typed units and the current quote.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierLoyalty
import com.telmetix.app.data.CashierQuote

internal class LoyaltyToggle(
    private val loyalty: CashierLoyalty,
    private val loyaltyProgramState: MutableState<Long?>,
    private val loyaltyUnitsState: MutableState<String>,
    private val quoteState: MutableState<CashierQuote?>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        loyaltyProgramState.value = if (it) loyalty.programId else null
        // The units are reset whether the program is turned on or off, so an amount entered for
        // one program is never carried over.
        loyaltyUnitsState.value = ""
        quoteState.value = null
    }
}
