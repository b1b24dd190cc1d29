/*
 * List item that shows the given message through ErrorBanner and has no other logic.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MobileAgingErrorItem(
    private val message: String,
) {

    @Composable
    fun LazyItemScope.Content() {
        ErrorBanner(message)
    }
}
