/*
 * Wraps a fixed label string as a composable lambda that shows it as plain Text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class LabelText(private val label: String) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(text = this.label)
    }
}
