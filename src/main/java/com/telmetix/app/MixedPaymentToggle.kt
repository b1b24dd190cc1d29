/*
 * Stores the mixed-payment flag; enabling it sets payment method 3 and adds one blank row if the
 * list is empty, while disabling leaves method and rows alone.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class MixedPaymentToggle(private val mixed: MutableState<Boolean>, private val paymentMethod: MutableState<Int>, private val mixedRows: MutableState<List<InvoicePaymentDraft>>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        mixed.value = value
        if (value) {
            paymentMethod.value = 3
            if (mixedRows.value.isEmpty()) mixedRows.value = listOf(InvoicePaymentDraft())
        }
    }
}
