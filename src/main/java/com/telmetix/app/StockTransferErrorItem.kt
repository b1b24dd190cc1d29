/*
 * Adds a single list item that shows the given message in an ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope

internal fun stockTransferErrorItem(message: String): LazyListScope.() -> Unit = {
    item { ErrorBanner(message) }
}
