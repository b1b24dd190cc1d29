package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps an error message as a lazy-list item that shows it in ErrorBanner.
 */
internal fun StockErrorBannerItem(message: String): @Composable LazyItemScope.() -> Unit = {
    ErrorBanner(message)
}
