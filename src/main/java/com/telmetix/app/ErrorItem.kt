/*
 * Renders an error message banner as a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ErrorItem(
    message: String,
) {
    ErrorBanner(message)
}
