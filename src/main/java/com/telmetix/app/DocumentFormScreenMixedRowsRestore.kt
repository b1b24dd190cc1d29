package com.telmetix.app

import com.google.gson.Gson

/**
 * Parses JSON array text into InvoicePaymentDraft objects with a new Gson instance, returning them
 * as a list.
 */
object DocumentFormScreenMixedRowsRestore : (String) -> List<InvoicePaymentDraft> {
    override fun invoke(json: String): List<InvoicePaymentDraft> =
        Gson().fromJson(json, Array<InvoicePaymentDraft>::class.java).toList()
}
