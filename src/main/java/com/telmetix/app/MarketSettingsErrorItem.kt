/*
 * Shows the given text in the current Material theme's error color as a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MarketSettingsErrorItem(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.error,
    )
}
