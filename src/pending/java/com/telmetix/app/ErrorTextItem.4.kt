/*
 * Lazy-list item content that shows a fixed message in the theme's error color.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ErrorTextItem(private val text: String) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
