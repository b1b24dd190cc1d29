/*
 * Wraps ErrorBanner so an error message appears as a lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ErrorBannerItem(message: String) {
    ErrorBanner(message)
}
