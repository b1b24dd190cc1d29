/*
 * Draws one row of a lazy list as a ListItem: the description as headline, then date and reference
 * number, then credit, debit and running balance in TL.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class ListItemContent(private val items: List<*>) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The cast throws if the element at this index is not a JsonObject, so items must hold
        // only JSON rows.
        val row = items[index] as JsonObject
        ListItem(
            headlineContent = { Text(row.sText("description")) },
            supportingContent = {
                Text("${row.sText("date")} · ${row.sText("referenceNumber")}")
                Text(
                    "Giriş ${row.sText("credit")} · Çıkış ${row.sText("debit")} · " +
                        "Bakiye ${row.sText("runningBalance")} TL",
                )
            },
        )
    }
}
