/*
 * Composable content that shows a row's field count and its print status on one line of text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class RowFieldCountText(private val row: JsonObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Example: a row whose fieldCount is 3 shows "3 alan · " followed by whatever printStatus
        // returns for that row.
        Text("${row.sId("fieldCount")} alan \u00b7 ${row.printStatus()}")
    }
}
