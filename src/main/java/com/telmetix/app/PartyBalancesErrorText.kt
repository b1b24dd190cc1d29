/*
 * Lazy-list item that shows a fixed message in the theme's error color; the item scope parameter
 * goes unused.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PartyBalancesErrorText(private val message: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error
        )
    }
}
