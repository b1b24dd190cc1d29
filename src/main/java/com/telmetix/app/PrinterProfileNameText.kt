/*
 * Composable content that shows the printerProfileName field of a captured row as plain text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class PrinterProfileNameText(private val row: JsonObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A blank profile name is replaced by a fixed default label.
        Text(row.sText("printerProfileName").ifBlank { "Varsay\u0131lan" })
    }
}
