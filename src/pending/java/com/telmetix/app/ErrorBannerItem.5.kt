/*
 * Wraps an error message as lazy-list item content that shows it in an ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ErrorBannerItem(
    private val message: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable override fun LazyItemScope.invoke() = ErrorBanner(message)
}
