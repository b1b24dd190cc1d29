/*
 * Exposes ErrorBanner as a lazy-list item, passing the message through unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ErrorBannerItem(message: String) {
    ErrorBanner(message)
}
