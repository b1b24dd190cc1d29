/*
 * Shows the row's displayName text using the default Text styling, with no other content or
 * conditions.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class RowNameText(private val row: JsonObject) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(text = row.sText("displayName"))
    }
}
