/*
 * Renders one tenant row's "name" field, read through sText, as the text of a dropdown item.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class TenantRowText(
    private val row: JsonObject,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = sText(row, "name"),
        )
    }
}
