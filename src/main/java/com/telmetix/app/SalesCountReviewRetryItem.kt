/*
 * Shows an error message in the theme's error color, with a retry button below it, as one
 * lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
private fun LazyItemScope.SalesCountReviewRetryItem(text: String, refresh: MutableIntState) {
    Text(text, color = MaterialTheme.colorScheme.error)
    // Retry only increments the counter, so any reload depends on code that reacts to refresh
    // changing.
    TextButton({ refresh.intValue += 1 }) { Text("Yenile") }
}
