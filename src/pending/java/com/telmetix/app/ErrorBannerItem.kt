/*
 * Wraps ErrorBanner as a lazy-list item, but private, so only this file can call it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ErrorBannerItem(message: String) {
    ErrorBanner(message)
}
