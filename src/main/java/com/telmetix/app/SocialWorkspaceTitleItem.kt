/*
 * Lazy-list item that shows a fixed title string in the theme's medium title style.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SocialWorkspaceTitleItem(
    private val title: String,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}
