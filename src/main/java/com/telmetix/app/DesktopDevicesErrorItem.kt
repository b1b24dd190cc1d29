/*
 * Lazy-list item that shows message in the error color of the current MaterialTheme color scheme.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.DesktopDevicesErrorItem(message: String) {
    Text(message, color = MaterialTheme.colorScheme.error)
}
