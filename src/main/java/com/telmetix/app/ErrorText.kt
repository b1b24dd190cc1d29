/*
 * Draws the given message as a lazy list item in the theme's error colour; it accepts the
 * LazyItemScope argument but does not use it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ErrorText(
    private val text: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
