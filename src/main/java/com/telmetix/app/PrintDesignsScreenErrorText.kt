/*
 * Shows the given message as plain text in the current Material theme's error color.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PrintDesignsScreenErrorText(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.error,
    )
}
