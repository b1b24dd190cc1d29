/*
 * Stores the units text exactly as typed and clears the quote, so each edit needs a new quote
 * request.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierQuote

internal class LoyaltyUnitsChange(
    private val loyaltyUnitsState: MutableState<String>,
    private val quoteState: MutableState<CashierQuote?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        loyaltyUnitsState.value = it
        quoteState.value = null
    }
}
