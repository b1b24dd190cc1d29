/*
 * Renders the editors for one payment row of a mixed-payment list, reading the row from items and
 * sending every change through callbacks that hold the row and the mixedRows state. Those
 * callbacks are remembered per mixedRows and item pair, so a new item instance gets fresh
 * callbacks. Validation messages stay hidden until attemptedDocumentSave becomes true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton

@Composable
private fun LazyItemScope.DocumentItemRow(
    index: Int,
    items: List<InvoicePaymentDraft>,
    mixedRows: MutableState<List<InvoicePaymentDraft>>,
    invoiceRegisters: List<JsonObject>,
    attemptedDocumentSave: MutableState<Boolean>,
    currencyCode: MutableState<String>
) {
    // items.get throws if index falls outside the list.
    val item = items.get(index)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SimplePicker(
            "Ödeme türü",
            invoicePaymentMethods,
            item.method,
            remember(mixedRows, item) { PaymentMethodChange(item, mixedRows) }
        )
        // After a save attempt, a null decimalAmount marks this field as an error; the label shows
        // the current currency code.
        OutlinedTextField(
            item.amount,
            remember(mixedRows, item) { AmountChange(item, mixedRows) },
            Modifier.fillMaxWidth(),
            label = {
                CurrencyLabel(currencyCode)
            },
            isError = attemptedDocumentSave.value && item.decimalAmount == null,
            supportingText = {
                AmountSupportingText(item, attemptedDocumentSave)
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
        // Only immediate rows get a register picker, so other rows skip both the picker and its
        // register check.
        if (item.immediate) {
            MobileFormField(
                if (attemptedDocumentSave.value) {
                    // The share needs a register that is one of the invoice registers
                    if (invoiceRegisters.any { long(it, "id") == item.register }) {
                        // The error clears as soon as any invoice register's id equals
                        // item.register.
                        null
                    } else {
                        "Ödeme payı için kasa seçin."
                    }
                } else {
                    null
                },
                null
            ) {
                InvoiceRegisterPicker(invoiceRegisters, item, mixedRows, currencyCode)
            }
        }
        // The button stays disabled while mixedRows holds one row, so it cannot empty the list.
        KobiTextButton(
            remember(mixedRows, item) { RowRemoveAction(mixedRows, item) },
            enabled = mixedRows.value.size > 1
        ) {
            DocumentRowButtonLabel()
        }
    }
}
