/*
 * Shows a message, fixed at construction, as a single Text in the Material theme's error color
 * when invoked inside a lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DashboardOpenOrdersErrorText(
    private val text: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error
        )
    }
}
