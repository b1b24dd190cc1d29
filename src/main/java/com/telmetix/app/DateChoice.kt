/*
 * Wraps a chosen date string in a DateChange and applies it to the quotation form state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class DateChoice(private val values: MutableState<JsonObject>) : (String) -> Unit {
    override fun invoke(date: String) {
        changeQuotationForm(values, DateChange(date))
    }
}
