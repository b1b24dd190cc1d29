/*
 * Fills a lazy list with one clickable text line for each row whose business label contains the
 * current query text. Choosing a line passes that row's numeric id to the change callback and sets
 * expanded to false, so the caller's drop-down closes.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal class OfflineBusinessChoiceItems(
    private val rows: List<JsonObject>,
    private val query: MutableState<String>,
    private val change: (Long) -> Unit,
    private val expanded: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        val filteredRows = rows.filter {
            // Matching ignores case, and an empty query matches every row, so the whole list shows
            // before anything is typed.
            businessLabel(it).contains(query.value, true)
        }

        // Each item is keyed by its numeric id, so the list can tell rows apart while the filter
        // changes.
        lazyColumn.items(filteredRows, key = { it.get("id").asLong }) { row ->
            // Picking a row reports its id and closes the list.
            Text(
                text = businessLabel(row),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        change(row.get("id").asLong)
                        expanded.value = false
                    }
                    .padding(12.dp)
            )
        }
    }
}
