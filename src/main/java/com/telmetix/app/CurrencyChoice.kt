/*
 * Wraps a chosen currency index in a CurrencyChange and applies it to the shared quotation form
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class CurrencyChoice(private val values: MutableState<JsonObject>) : (Long) -> Unit {
    override fun invoke(index: Long) {
        changeQuotationForm(values, CurrencyChange(index))
    }
}
