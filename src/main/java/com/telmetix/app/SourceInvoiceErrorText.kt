/*
 * Lazy list item that shows a fixed message string in the theme's error color. The LazyItemScope
 * it receives is never used.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SourceInvoiceErrorText(
    private val message: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            message,
            color = MaterialTheme.colorScheme.error
        )
    }
}
