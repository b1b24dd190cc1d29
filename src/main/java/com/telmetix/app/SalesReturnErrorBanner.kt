/*
 * Wraps a message so it can be shown through ErrorBanner as the content of a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SalesReturnErrorBanner(
    private val message: String
) {
    @Composable
    fun LazyItemScope.Content() {
        com.telmetix.app.ErrorBanner(message)
    }
}
