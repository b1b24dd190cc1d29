/*
 * Renders a fixed message as lazy-list item content in the Material theme's error color, invoked
 * as a composable with the item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CashierReturnErrorText(private val text: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(text = text, color = MaterialTheme.colorScheme.error)
    }
}
