/*
 * Renders the search row of a lazy list: a single-line text field bound to the search state, a
 * reset button, and a sort dropdown. Every piece of state is a caller-owned holder passed to the
 * constructor. This class only reads and writes those holders, so the list that owns them sees
 * each change.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool

internal class PartyBalancesSearchItem(
    private val search: MutableState<String>,
    private val query: MutableState<String>,
    private val page: MutableIntState,
    private val revision: MutableIntState,
    private val result: MutableState<JsonObject?>,
    private val sortOpen: MutableState<Boolean>,
    private val sort: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = search.value,
            onValueChange = {
                updateSearch(search, it)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { PartyBalancesSearchLabel() },
            singleLine = true
        )
        // The reset passes query, page and revision to clearSearch along with search, so one click
        // can reach all four holders.
        Button(
            onClick = {
                clearSearch(search, query, page, revision)
            }
        ) {
            PartyBalancesButtonLabel()
        }
        // Reading result once into a local means the null check and the flag lookup see the same
        // object even if the state changes.
        val data = result.value
        // The sort menu is only offered when balances may be viewed
        if (data != null && data.sBool("canViewBalance")) {
            Box {
                TextButton(
                    onClick = {
                        toggleSortMenu(sortOpen)
                    }
                ) {
                    SortLabel(sort)
                }
                // Whether the menu is open depends only on sortOpen, and both the toggle button
                // and dismissal go through that one holder.
                DropdownMenu(
                    expanded = sortOpen.value,
                    onDismissRequest = {
                        dismissSortMenu(sortOpen)
                    }
                ) {
                    // The menu items get page along with sort and sortOpen, so choosing a sort may
                    // also reset or change the page.
                    SortMenuItems(sort, page, sortOpen)
                }
            }
        }
    }
}
