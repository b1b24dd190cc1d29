/*
 * Renders a lazy-list item showing the stored message as text, colored with the current
 * MaterialTheme color scheme's error color.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PrintDesignErrorItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(message, color = MaterialTheme.colorScheme.error)
    }
}
