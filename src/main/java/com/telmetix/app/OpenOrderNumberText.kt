/*
 * Shows one open-order row's orderNumber field as plain text, read from its JSON object through
 * sText.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class OpenOrderNumberText(private val row: JsonObject) {
    @Composable
    operator fun invoke() {
        Text(text = sText(row, "orderNumber"))
    }
}
