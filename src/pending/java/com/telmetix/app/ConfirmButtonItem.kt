package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/**
 * Lazy-list row holding the button that opens the confirmation.
 */
private class ConfirmButtonItem(
    private val confirm: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val rows: MutableState<List<JsonObject>>,
) : (androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, Int) -> Unit {
    override fun invoke(
        item: androidx.compose.foundation.lazy.LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // Nothing changed and recomposition may be skipped
        if ((changed and 0x51 == 16) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -127231725,
                    changed,
                    -1,
                    "com.telmetix.app.NativePriceMatrixScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NativePriceMatrixScreen.kt:149)",
                )
            }
            // Disabled while busy or when there are no rows, so the confirmation can't be opened
            // over an empty list.
            Button(
                { setConfirm(confirm, true) },
                enabled = !busyOf(busy) && rowsOf(rows).isNotEmpty(),
                content = `ComposableSingletons$NativePriceMatrixScreenKt`.lambda_4,
            )
            // Closes the trace section opened above, and only when tracing is active.
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        }
    }
}
