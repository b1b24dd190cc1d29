/*
 * Writes the date string given at construction, unchanged, into the JSON values as documentDate.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoiceDocumentDateChange(
    private val date: String
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        values.addProperty("documentDate", date)
    }
}
