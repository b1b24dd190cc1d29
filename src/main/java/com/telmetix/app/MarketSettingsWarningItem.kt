/*
 * Shows a warning string in the theme's error color as a lazy list item, styled the same as the
 * error item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MarketSettingsWarningItem(
    warning: String,
) {
    Text(
        warning,
        color = MaterialTheme.colorScheme.error,
    )
}
