package com.telmetix.app

import androidx.compose.runtime.saveable.SaverScope
import com.google.gson.Gson

/**
 * Turns the whole InvoicePaymentDraft list into JSON text with a new Gson instance, without
 * consulting the SaverScope argument.
 */
object DocumentFormScreenMixedRowsSaver : (SaverScope, List<InvoicePaymentDraft>) -> String {
    override fun invoke(saverScope: SaverScope, value: List<InvoicePaymentDraft>): String = Gson().toJson(value)
}
