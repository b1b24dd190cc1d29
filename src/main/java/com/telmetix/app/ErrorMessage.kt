/*
 * Renders a message in the theme's error color as one item of a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ErrorMessage(message: String) {
    Text(message, color = MaterialTheme.colorScheme.error)
}
