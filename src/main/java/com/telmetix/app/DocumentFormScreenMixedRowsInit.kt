package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a state holding an empty InvoicePaymentDraft list; each invocation returns a new,
 * independent state object.
 */
object DocumentFormScreenMixedRowsInit : () -> MutableState<List<InvoicePaymentDraft>> {
    override fun invoke(): MutableState<List<InvoicePaymentDraft>> = mutableStateOf(emptyList())
}
