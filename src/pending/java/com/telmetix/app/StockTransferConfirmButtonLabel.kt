package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Label for the confirm button. Its text changes while a save is running.
 */
internal class /* Compose Anonymous function */StockTransferConfirmButtonLabel(
    private val savingState: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        RowScope: RowScope,
        composer: Composer,
        it: Int,
    ) {
        // Skips the label when no input changed and skipping is allowed.
        if (it and 0x51 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1318639117, it, -1, "com.telmetix.app.StockTransferDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2860)")
        }
        // savingState.value is read here, so the label recomposes when saving flips. It shows
        // "İşleniyor" while true and "Kesinleştir" otherwise.
        Text(
            text = (if (savingState.value) "İşleniyor" else "Kesinleştir"),
            composer = composer,
            changed = 0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
