/*
 * Shows one line of text in a list item, choosing between two messages by whether the allRows list
 * it holds is empty.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class EmptyResultsMessage(private val allRows: List<JsonObject>) {
    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content() {
        Text(
            when {
                allRows.isEmpty() -> "Araç bulunamadı."
                else -> "Arama ve filtreye uygun kayıt bulunamadı."
            },
        )
    }
}
