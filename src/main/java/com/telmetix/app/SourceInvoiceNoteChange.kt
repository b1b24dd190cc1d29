/*
 * Writes the note text into the JSON values, keeping at most 500 characters.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoiceNoteChange(
    private val text: String
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        // take keeps only the leading characters, so a 600-character note is stored as its first
        // 500.
        values.addProperty("note", text.take(500))
    }
}
