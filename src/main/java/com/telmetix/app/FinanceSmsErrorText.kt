/*
 * Shows one line of text in the theme's error color.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun FinanceSmsErrorText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error)
}
