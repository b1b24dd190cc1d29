package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/**
 * Lazy-list item with the free-text note field.
 */
internal class /* Compose Anonymous function */StockTransferNoteItem(
    private val noteState: MutableState<String>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemsIndexed: LazyItemScope,
        composer: Composer,
        it: Int,
    ) {
        // Skips the whole item when no input changed and skipping is allowed.
        if (it and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1826437331, it, -1, "com.telmetix.app.StockTransferDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2860)")
        }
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
        // Closes the trace section opened above under the same check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
