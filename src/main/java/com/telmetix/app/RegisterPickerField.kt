/*
 * Renders a required register picker for one draft row, labeled with the currency code and listing
 * invoiceRegisters, with row.register as the current selection.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

private class RegisterPickerField(
    private val invoiceRegisters: List<JsonObject>,
    private val row: InvoicePaymentDraft,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
    private val currencyCode: MutableState<String?>,
) {
    @Composable
    fun Content() {
        // Keyed on mixedRows and row, so a new handler is built only when the row value changes,
        // for example after an amount edit replaces it with a copy.
        val onRegisterChange = remember(mixedRows, row) {
            RegisterChangeHandler(row, mixedRows)
        }
        JsonPicker("Kasa (${currencyCode.value}) *", invoiceRegisters, row.register, true) {
            onRegisterChange(it)
        }
    }
}
