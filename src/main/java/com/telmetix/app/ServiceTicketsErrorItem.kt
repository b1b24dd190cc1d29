/*
 * Lazy-list item that renders the message fixed at construction through ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ServiceTicketsErrorItem(private val message: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ErrorBanner(message)
    }
}
