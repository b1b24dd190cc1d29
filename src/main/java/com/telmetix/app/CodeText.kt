/*
 * Composable content that renders one fixed code string, given at construction, as plain text.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CodeText(private val code: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(code)
    }
}
