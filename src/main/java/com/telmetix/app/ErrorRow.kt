/*
 * Private composable lazy-list row that renders the given message through ErrorBanner.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ErrorRow(private val message: String) { @Composable operator fun invoke(itemScope: LazyItemScope) { ErrorBanner(message) } }
