/*
 * Shows the given text with default styling as a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MarketSettingsTextItem(text: String) {
    Text(text)
}
