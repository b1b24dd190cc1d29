/*
 * Lazy-list item that shows a fixed error message in an error banner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ErrorBannerItem(private val message: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = ErrorBanner(message)
}
