/*
 * Shows a search field above a scrolling list of JSON rows and narrows the list to rows whose
 * joined fields contain the typed text. Tapping a row passes it to the caller's callback and then
 * clears the shared open flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.design.KobiTextButton

@Composable
internal fun PurchaseSelectContent(
    query: MutableState<String>,
    rows: List<JsonObject>,
    selected: (JsonObject) -> Unit,
    open: MutableState<Boolean>,
) {
    // The height cap of 480dp means only the inner column scrolls, so the search field stays in
    // place above the list.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .heightIn(max = 480.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            label = { Text("Search items") },
        )
        // The filter runs during composition and reads query.value, so each keystroke written back
        // by the text field refilters the list. An empty query matches every row.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Case-insensitive match on name, manufacturer code and code together
            val filtered = rows.filter { row ->
                (s(row, "name") + " " + s(row, "manufacturerCode") + " " + s(row, "code")).contains(query.value, ignoreCase = true)
            }
            // The selected callback runs before the open flag is set to false. A row that appears
            // twice in rows gets two buttons.
            filtered.forEach { row ->
                KobiTextButton(
                    onClick = {
                        selected(row)
                        open.value = false
                    },
                    content = { Text(s(row, "name")) },
                )
            }
        }
    }
}
