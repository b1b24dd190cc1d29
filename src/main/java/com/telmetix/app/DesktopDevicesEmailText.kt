/*
 * Shows a row's email field as a single Text, read through sText.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

@Composable
fun DesktopDevicesEmailText(row: JsonObject) {
    Text(row.sText("email"))
}
