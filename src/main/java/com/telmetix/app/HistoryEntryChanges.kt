/*
 * Shows a history entry's before, after, reason and actor values as one text, one value per line,
 * skipping blank values so no empty lines appear.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class HistoryEntryChanges(private val entry: JsonObject) {
    @Composable
    fun Content() {
        listOf(entry.sText("before"), entry.sText("after"), entry.sText("reason"), entry.sText("actor"))
            .filter { it.isNotBlank() }
            .joinToString("\n")
            .let { Text(it) }
    }
}
