/*
 * Shows a quotation row's number and customer name as one dot-separated line.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

@Composable
fun QuotationTitle(row: JsonObject) = Text("${sText(row, "number")} · ${sText(row, "customerName")}")
