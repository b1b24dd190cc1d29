/*
 * Wraps an error message in a composable that shows it through ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable

private class DocumentDetailErrorItem(private val message: String) {
    @Composable operator fun invoke() {
        ErrorBanner(message)
    }
}
