package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Lazy-list item with the free-text note field.
 */
internal class /* Compose Anonymous function */StockTransferNoteItem(
    private val noteState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemsIndexed: LazyItemScope) {
        val note: String =
            noteValue(noteState)
        // Cached once per group, so the field gets the same callback instance on every
        // recomposition.
        val onValueChange: Function1<String, Unit> = remember { StockTransferNoteSetter(noteState) }
        // Not single-line: minLines = 2 keeps room for two lines even when the note is empty.
        OutlinedTextField(
            value = note,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Not") },
            minLines = 2,
        )
    }
}
