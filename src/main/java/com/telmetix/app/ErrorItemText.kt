/*
 * Shows a fixed message in the theme's error color.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ErrorItemText(
    private val text: String
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(text = text, color = MaterialTheme.colorScheme.error)
    }
}
