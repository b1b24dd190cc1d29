package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/**
 * Lazy-list row that shows the schema warning in the error colour and a retry button.
 */
private class SchemaWarningItem(
    private val warning: String,
    private val schema: MutableState<JsonObject?>,
    private val retry: MutableIntState,
) : (androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, Int) -> Unit {
    override fun invoke(
        item: androidx.compose.foundation.lazy.LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // Nothing changed and recomposition may be skipped
        if ((changed and 0x51 == 16) && composer.skipping) {
            // When skipped, the row's previous output stays in place.
            composer.skipToGroupEnd()
        } else {
            // Tracing runs only while a trace is recording, and each start must be paired with the
            // end below.
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(
                    -1534251118,
                    changed,
                    -1,
                    "com.telmetix.app.NativePriceMatrixScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NativePriceMatrixScreen.kt:96)",
                )
            }
            androidx.compose.material3.Text(
                warning,
                color = androidx.compose.material3.MaterialTheme.colorScheme.error,
            )
            // Offer a retry only while the schema is still missing
            if (schemaOf(schema) == null) {
                // Same bump as RetryAction, so each press raises the counter by one.
                androidx.compose.material3.TextButton(
                    { setRetry(retry, retryCount(retry) + 1) },
                    content = `ComposableSingletons$NativePriceMatrixScreenKt`.lambda_2,
                )
            }
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        }
    }
}
