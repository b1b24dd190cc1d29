/*
 * Shows a fixed message through ErrorBanner as a lazy list item and ignores the item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileProductFlowErrorBanner(
    private val message: String,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ErrorBanner(message)
    }
}
