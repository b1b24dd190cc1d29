/*
 * Renders a row's "note" field as plain text, with no label or formatting.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class RowNoteText(private val row: JsonObject) {
    @Composable
    operator fun invoke() {
        Text(row.sText("note"))
    }
}
