/*
 * Shows a message as a lazy-list item through ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MarketOrderErrorItem(message: String) {
    ErrorBanner(message)
}
