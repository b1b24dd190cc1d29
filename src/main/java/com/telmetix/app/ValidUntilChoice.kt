/*
 * Wraps a chosen valid-until string in a ValidUntilChange and applies it to the quotation form
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ValidUntilChoice(private val values: MutableState<JsonObject>) : (String) -> Unit {
    override fun invoke(v: String) {
        changeQuotationForm(values, ValidUntilChange(v))
    }
}
