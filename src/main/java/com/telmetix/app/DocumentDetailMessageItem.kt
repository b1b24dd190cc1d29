/*
 * Shows the given text through ErrorBanner, the same way as the error item.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable

private class DocumentDetailMessageItem(private val it: String) {
    @Composable operator fun invoke() {
        ErrorBanner(it)
    }
}
