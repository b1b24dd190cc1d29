/*
 * Draws previous and next paging controls from a page JSON that holds the current page and the
 * page count. Each button writes a new "page" entry into the shared filters map, so the change
 * reaches anything that observes filters.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

@Composable
fun LazyItemScope.PageNavigation(page: JsonObject, filters: MutableState<Map<String, String>>) {
    val current = sId(page, "page")
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Shown only past page 1; adding the pair replaces any old "page" key, so on page 3 it
        // sets "page" to "2".
        if (current > 1) TextButton({ filters.value = filters.value + ("page" to (current - 1).toString()) }) { Text("Önceki") }
        Text("Sayfa $current", modifier = Modifier.padding(vertical = 12.dp))
        // Hidden once current reaches pageCount, so the last page offers no Next button.
        if (current < sId(page, "pageCount")) TextButton({ filters.value = filters.value + ("page" to (current + 1).toString()) }) { Text("Sonraki") }
    }
}
