/*
 * Wraps ErrorBanner as a lazy-list item that shows the given message unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EntityListErrorItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        ErrorBanner(message)
    }
}
