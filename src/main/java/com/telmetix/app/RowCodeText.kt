/*
 * Shows the row's code; when the row's isActive flag is false, " · Pasif" is appended, and active
 * rows show the code alone.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sText

private class RowCodeText(private val row: JsonObject) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = row.sText("code") + if (row.sBool("isActive")) "" else " · Pasif"
        )
    }
}
