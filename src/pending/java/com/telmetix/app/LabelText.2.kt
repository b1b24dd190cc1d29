/*
 * Composable slot content that shows the stored label with default Text styling.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class LabelText(private val label: String) : @Composable () -> Unit { @Composable override fun invoke() { Text(label) } }
