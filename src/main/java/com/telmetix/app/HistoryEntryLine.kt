/*
 * Shows one history entry's kind and date on a single line, joined by a middle dot.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class HistoryEntryLine(private val entry: JsonObject) {
    @Composable
    fun Content() {
        Text("${entry.sText("kind")} · ${entry.sText("date")}")
    }
}
