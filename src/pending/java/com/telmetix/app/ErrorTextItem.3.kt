/*
 * Renders a fixed message as a lazy-list item in the current MaterialTheme error colour, setting
 * it apart from ordinary item text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ErrorTextItem(
    private val text: String
) {
    @Composable
    operator fun invoke(`$this$item`: LazyItemScope) {
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
