/*
 * Lazy list item that shows the given message through ErrorBanner and keeps no state of its own.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CashScreenErrorItem(
    private val message: String,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ErrorBanner(message)
    }
}
