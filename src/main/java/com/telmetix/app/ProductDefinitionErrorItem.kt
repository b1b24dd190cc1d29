/*
 * Wraps an error message as a lazy-list item that shows an error banner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ProductDefinitionErrorItem(message: String): @Composable LazyItemScope.() -> Unit = {
    ErrorBanner(message)
}
