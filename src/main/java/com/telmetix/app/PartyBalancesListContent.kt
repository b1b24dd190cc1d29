/*
 * Builds a paged, searchable list of party balances inside a lazy list from shared Compose state.
 * It emits a search row first, then an error row if there is an error, a loading row while there
 * is neither a result nor an error, and the loaded entries followed by a pagination row. Tapping
 * an entry stores its id in selected. The pagination buttons only set page; nothing here fetches
 * data.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows

/**
 * Holds only references to state owned by the caller, and as a (LazyListScope) -> Unit it can be
 * invoked with a lazy list scope to emit its items.
 */
internal class PartyBalancesListContent(
    private val search: MutableState<String>,
    private val query: MutableState<String>,
    private val page: MutableIntState,
    private val revision: MutableIntState,
    private val result: MutableState<JsonObject?>,
    private val sortOpen: MutableState<Boolean>,
    private val sort: MutableState<String>,
    private val error: MutableState<String?>,
    private val selected: MutableState<Long?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            PartyBalancesSearchItem(search, query, page, revision, result, sortOpen, sort)(this)
        }

        error.value?.let { message ->
            lazyColumn.item { PartyBalancesErrorText(message)(this) }
        }

        // An error with no result shows only the error, while an existing result stays visible
        // below a later error.
        if (result.value == null && error.value == null) {
            lazyColumn.item { LoadingBox() }
        }

        result.value?.let { loaded ->
            val list = loaded.sRows("items")
            // An empty page still reaches the items call below, which emits nothing, and the
            // pagination row.
            if (list.isEmpty()) {
                lazyColumn.item { EmptyBox("Listelenecek cari yok.") }
            }

            // Ids serve as item keys, so they must be unique within one page.
            lazyColumn.items(
                list,
                key = { party -> party.sId("id") },
            ) { party ->
                ListItem(
                    headlineContent = { PartyHeadline(party) },
                    supportingContent = { PartySupporting(party) },
                    trailingContent = { PartyTrailing(loaded, party) },
                    modifier = Modifier
                        .clickable { selected.value = party.sId("id") },
                )
            }

            // Pagination row: previous / page info / next
            lazyColumn.item {
                // Reads the page number from the loaded result rather than from page, so the row
                // matches the data actually shown.
                val currentPage = loaded.sId("page").toInt()
                Row(verticalAlignment = Alignment.Top) {
                    if (currentPage > 1) {
                        // Keying remember on currentPage swaps in a new lambda when the page
                        // changes, so on page 3 the button always sets page to 2.
                        val previous = remember(currentPage) { { page.intValue = currentPage - 1 } }
                        TextButton(onClick = previous) {
                            Text("Önceki")
                        }
                    }
                    Text(
                        "Sayfa $currentPage · ${loaded.sId("totalCount")} kayıt",
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                    // With 4 pages, page 4 shows no next button, and a pageCount of 0 on page 1
                    // shows neither button.
                    if (currentPage < loaded.sId("pageCount")) {
                        val next = remember(currentPage) { { page.intValue = currentPage + 1 } }
                        TextButton(onClick = next) {
                            Text("Sonraki")
                        }
                    }
                }
            }
        }
    }
}
