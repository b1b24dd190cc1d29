package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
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
        composer.startReplaceGroup(1306620043)
        val noteReference: MutableState<String> =
            noteState
        val rememberedValue: Any? =
            composer.rememberedValue()
        // Cached once per group, so the field gets the same callback instance on every
        // recomposition.
        val onValueChange: Function1<String, Unit> = (if (rememberedValue == Composer.Empty) {
            val value: StockTransferNoteSetter = StockTransferNoteSetter(
                noteReference,
            )
            composer.updateRememberedValue(value)
            value
        } else {
            rememberedValue
        }) as Function1<String, Unit>
        composer.endReplaceGroup()
        // Not single-line: minLines = 2 keeps room for two lines even when the note is empty.
        OutlinedTextField(
            value = note,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$MainActivityKt`.`lambda-212`,
            minLines = 2,
            composer = composer,
            changed = 1573296,
            changed1 = 805306368,
            changed2 = 0,
        )
    }
}
