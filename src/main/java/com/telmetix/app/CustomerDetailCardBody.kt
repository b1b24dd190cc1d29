/*
 * Lays out one customer header row: the name and a code/type subtitle on the left and, when any
 * actions are given, a button that opens a dropdown of labelled actions. Menu visibility lives in
 * a remembered Boolean keyed by customerId. The button sets it true, and both dismissing the menu
 * and picking an item set it false, an item doing so before running its callback.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.design.KobiButton

import kotlin.Pair

@Composable
fun ColumnScope.CustomerDetailCardBody(customer: JsonObject, actions: List<Pair<String, () -> Unit>>, customerId: Long) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column only the width left after the button is measured, so a
        // long name cannot push the button out of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(customer.text("name"), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Blank parts are dropped before joining, so code "A12" with a blank typeName shows
            // just "A12" with no dangling separator; if both are blank, the line is empty.
            Text(listOf(customer.text("code"), customer.text("typeName")).filter { it.isNotBlank() }.joinToString(" · "), color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall)
        }
        // With no actions, the button and menu are left out entirely and the text column fills the
        // row.
        if (actions.isNotEmpty()) {
            // Keying on customerId resets the menu to closed when this slot shows a different
            // customer, so an open menu never carries over to another row.
            var menuOpen by remember(customerId) { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart) {
                KobiButton(
                    onClick = { menuOpen = true },
                    modifier = Modifier.padding(start = 8.dp).heightIn(min = 48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = salesInk),
                    contentPadding = PaddingValues(start = 12.dp, end = 8.dp),
                ) {
                    MenuButtonContent()
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item clears the menu state before calling its action, so the menu is
                    // closed whatever the callback then does.
                    actions.forEach { (label, action) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = {
                            menuOpen = false
                            action()
                        })
                    }
                }
            }
        }
    }
}
