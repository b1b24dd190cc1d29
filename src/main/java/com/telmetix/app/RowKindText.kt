/*
 * Shows the row's "kind" field as text, read through sText each time it is composed.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class RowKindText(private val row: JsonObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(row.sText("kind"))
    }
}
