/*
 * Draws the filter header of an open-orders list: a search box, two date fields, apply and clear
 * buttons, and a page-size menu. Edits go into draft states (query, from, to), and only the two
 * buttons copy them into the applied states, reset page to 0 and increment revision. All state is
 * passed in by the caller and shared with it, so every change made here is visible through the
 * same state objects.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Owns no state; all eleven constructor values are caller-owned state holders that this item reads
 * and writes.
 */
internal class DashboardOpenOrdersItemContent(
    private val query: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val appliedQuery: MutableState<String>,
    private val appliedFrom: MutableState<String>,
    private val appliedTo: MutableState<String>,
    private val page: MutableIntState,
    private val revision: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val sizes: MutableState<Boolean>,
    private val pageSize: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text("Onaylı veya kısmen karşılanan siparişler")
        // Typing changes only the draft query; the applied query keeps its old value until Uygula
        // is pressed.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ara") },
            singleLine = true
        )
        // The date fields store raw strings in from and to, with no parsing or range check here,
        // so from can end up after to.
        DateField(from.value, "Başlangıç", { from.value = it })
        DateField(to.value, "Bitiş", { to.value = it })
        // Both buttons are disabled while loading is true, so neither the applied filters nor
        // revision can change during a load.
        Row {
            // Applies the edited filters and starts a new load from the first page
            Button(
                onClick = {
                    appliedQuery.value = query.value
                    appliedFrom.value = from.value
                    appliedTo.value = to.value
                    page.intValue = 0
                    revision.intValue++
                },
                enabled = !loading.value
            ) {
                Text("Uygula")
            }
            // Clears both the edited and the applied filters
            TextButton(
                onClick = {
                    query.value = ""
                    from.value = ""
                    to.value = ""
                    appliedQuery.value = ""
                    appliedFrom.value = ""
                    appliedTo.value = ""
                    page.intValue = 0
                    revision.intValue++
                },
                enabled = !loading.value
            ) {
                Text("Temizle")
            }
        }
        // The sizes state is the menu's open flag: the button sets it true, and dismissing or
        // picking a size sets it false.
        Box {
            TextButton(onClick = { sizes.value = true }) {
                Text("Sayfa boyutu: ${pageSize.intValue}")
            }
            DropdownMenu(
                expanded = sizes.value,
                onDismissRequest = { sizes.value = false }
            ) {
                // Picking a size resets page to 0 but leaves revision and the applied filters
                // alone; for example, on page 3 with size 10, choosing 50 gives page 0 with size
                // 50.
                listOf(10, 20, 50).forEach { size ->
                    DropdownMenuItem(
                        text = { Text(size.toString()) },
                        onClick = {
                            pageSize.intValue = size
                            page.intValue = 0
                            sizes.value = false
                        }
                    )
                }
            }
        }
    }
}
