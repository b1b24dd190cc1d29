/*
 * Draws a pager row under a list, where previous and next buttons set the shared page state to one
 * less or one more than the current page, and a label shows the page and record count. The class
 * reads a fixed result object and leaves out any button that does not apply. The function reads a
 * nullable state holder and disables such buttons instead.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.design.KobiTextButton

class PaginationItem (
    private val result: JsonObject,
	private val page: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val current = sId(result, "page").toInt()
		Row(
			modifier = Modifier,
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top,
		) {
			// On page 1 there is no previous button, so only the label and the next button show.
			if (current > 1)
				TextButton(
					{ page.intValue = current - 1 },
				) { Text("‹ Önceki") }
			Text(
				"Sayfa $current · ${sId(result, "totalCount")} kayıt",
				modifier = Modifier.padding(vertical = 12.dp)
			)
			// Page 3 of 3 hides the next button, while page 2 of 3 shows it.
			if (current < sId(result, "pageCount"))
				TextButton(
					{ page.intValue = current + 1 },
				) { Text("Sonraki ›") }
		}
    }
}

@Composable
fun LazyItemScope.PaginationItem(paged: MutableState<JsonObject?>, page: MutableIntState) {
    // A missing result or field falls back to page 1 of 1, which disables both buttons.
    val currentPage = paged.value?.int("page") ?: 1
    val pageCount = paged.value?.int("pageCount") ?: 1
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        KobiTextButton(onClick = { page.intValue = currentPage - 1 }, enabled = currentPage > 1) {
            Text("Önceki")
        }
        Text("Sayfa $currentPage / $pageCount · ${paged.value?.int("totalCount") ?: 0} belge")
        KobiTextButton(onClick = { page.intValue = currentPage + 1 }, enabled = currentPage < pageCount) {
            Text("Sonraki")
        }
    }
}
