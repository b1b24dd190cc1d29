/*
 * Composable content that shows the print status of a captured row, as returned by printStatus, as
 * plain text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class PrinterStatusText(private val row: JsonObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(row.printStatus())
    }
}
