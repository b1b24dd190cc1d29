/*
 * Renders one row's date, signed amount and balance, the last two in TL, as one dot-separated text
 * line.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class RowDateAmountText(private val row: JsonObject) {
    @Composable
    operator fun invoke() {
        Text(
            "${row.sText("date")} · ${row.sText("signedAmountTry")} TL · " +
                "Bakiye ${row.sText("balance")} TL",
        )
    }
}
