/*
 * Shows a row heading "#id · label", where label is the actions entry for the row's action, or the
 * raw action text when there is none.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

@Composable
private fun AuditRecordsRowTitle(row: JsonObject) {
	val id = row.sId("id")
	Text("#$id · ${actions[row.sText("action")] ?: row.sText("action")}")
}
