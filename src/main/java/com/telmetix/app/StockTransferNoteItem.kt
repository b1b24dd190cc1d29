/*
 * Lazy-list item holding a multi-line text field for the note. The field shows the state's current
 * value and sends every edit through StockTransferNoteSetter.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class StockTransferNoteItem(
    private val noteState: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = noteValue(noteState),
            onValueChange = remember { StockTransferNoteSetter(noteState) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Açıklama") },
            minLines = 2,
        )
    }
}
