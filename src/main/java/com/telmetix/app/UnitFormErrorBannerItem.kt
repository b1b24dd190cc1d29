/*
 * Wraps one error message so it can be shown as a lazy list item through the shared ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class UnitFormErrorBannerItem(
    private val message: String,
) {
    @Composable
    fun LazyItemScope.Content() {
        ErrorBanner(message)
    }
}
