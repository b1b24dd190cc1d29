/*
 * Lazy-list item that shows the warning text in the theme's error color, followed by a retry
 * button while schemaOf returns null. A press reads retryCount and passes that value plus one to
 * setRetry, the same step RetryAction performs.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

private class SchemaWarningItem(
    private val warning: String,
    private val schema: MutableState<JsonObject?>,
    private val retry: MutableIntState,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        androidx.compose.material3.Text(
            warning,
            color = androidx.compose.material3.MaterialTheme.colorScheme.error,
        )
        // Offer a retry only while the schema is still missing
        if (schemaOf(schema) == null) {
            // Once schema holds a value, this button is no longer composed and only the warning
            // text remains.
            androidx.compose.material3.TextButton(
                { setRetry(retry, retryCount(retry) + 1) },
            ) { androidx.compose.material3.Text("Tekrar dene") }
        }
    }
}
