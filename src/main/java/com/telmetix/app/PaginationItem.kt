package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

class PaginationItem (
    private val result: JsonObject,
	private val page: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Page number comes from the response, not from page, so both buttons step from the page
        // actually shown.
        val current = sId(result, "page").toInt()
		Row(
			modifier = Modifier,
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top,
		) {
			// No previous button on page 1, so page never drops below 1.
			if (current > 1)
				TextButton(
					{ page.intValue = current - 1 },
				) { Text("‹ Önceki") }
			Text(
				"Sayfa $current · ${sId(result, "totalCount")} kayıt",
				modifier = Modifier.padding(vertical = 12.dp)
			)
			// No next button on the last page; at current == pageCount the row shows only the
			// label.
			if (current < sId(result, "pageCount"))
				TextButton(
					{ page.intValue = current + 1 },
				) { Text("Sonraki ›") }
		}
    }
}
