/*
 * Renders a single-line search field as a lazy list item. The field reads and writes a shared
 * query state, so any code that observes that state sees each keystroke.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class MobileProductFlowQueryField(
    private val query: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val s = query.value
        // The field's value comes only from the state, so without this write-back the field would
        // keep showing the old text.
        val setQuery = { newQuery: String -> query.value = newQuery }
        OutlinedTextField(
            value = s,
            onValueChange = setQuery,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ara") },
            singleLine = true,
        )
    }
}
