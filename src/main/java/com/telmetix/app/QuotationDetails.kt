/*
 * Shows one quotation row's date, status name, total and currency as a single dot-separated line.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

@Composable
fun QuotationDetails(row: JsonObject) = Text("${sText(row, "date")} · ${sText(row, "statusName")} · ${sText(row, "total")} ${sText(row, "currency")}")
