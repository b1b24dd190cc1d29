/*
 * Renders a fixed message as a plain lazy-list item using the default text style.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ItemText(
    private val text: String
) {
    @Composable
    operator fun invoke(`$this$item`: LazyItemScope) {
        Text(text)
    }
}
