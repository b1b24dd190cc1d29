/*
 * Holds an error message and shows it through ErrorBanner when invoked as a lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ReportErrorItem(private val message: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { ErrorBanner(message) }
}
