/*
 * Renders a searchable, multi-select customer list: the text field writes straight into the shared
 * search state, the rows list the matches passed in, and tapping a row adds or removes that
 * customer's id in the shared picked set.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.LoyaltyCustomer

/**
 * search and picked are caller-owned state holders, so edits made here are seen by whoever reads
 * them, and writing them triggers recomposition.
 */
private class LoyaltyCustomerPickerBody(private val matches: List<LoyaltyCustomer>, private val search: MutableState<String>, private val picked: MutableState<Set<Long>>) {
    @Composable
    operator fun invoke(inset: PaddingValues) {
        Column(
            Modifier
                .padding(inset)
                .padding(16.dp)
        ) {
            OutlinedTextField(
                search.value,
                onValueChange = { search.value = it },
                label = { Text("Müşteri ara") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // With no matches, this message shows above a LazyColumn that then has no rows.
            if (matches.isEmpty()) {
                Text("Müşteri bulunamadı.")
            }
            LazyColumn {
                // Rows are keyed by customer id so each row's state follows its customer when
                // matches change; ids must be unique, since lazy lists reject duplicate keys.
                items(matches, key = { it.id }) { customer ->
                    val selected = (picked.value.contains(customer.id))
                    // Unselected customers can only be added while fewer than 1000 are picked
                    val enabled = (selected || (picked.value.size < 1000))
                    // The whole row is the click target and the checkbox only mirrors selection
                    // (its onCheckedChange is null). Each click assigns a new set, minus or plus
                    // the id; with 1000 picked, unpicked rows are disabled but picked ones can
                    // still be removed.
                    ListItem(
                        headlineContent = { Text(customer.name) },
                        modifier = Modifier
                            .clickable(
                                enabled = enabled,
                                onClick = {
                                    picked.value = if (selected) picked.value - customer.id else picked.value + customer.id
                                }),
                        leadingContent = { Checkbox(checked = selected, onCheckedChange = null) }
                    )
                }
            }
        }
    }
}
