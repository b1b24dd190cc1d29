/*
 * Shows a row's debtTry value, read through sText, followed by a TL suffix.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

@Composable
fun PaymentControlDebtLabel(row: JsonObject) {
    Text("${sText(row, "debtTry")} TL")
}
