/*
 * Shows one line of text in the default style.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun FinanceSmsValueText(text: String) {
    Text(text)
}
