/*
 * Lazy-list item that shows one fixed message in the theme's error color. This lets error text
 * appear as an ordinary row in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ServiceCalendarErrorText(private val text: String) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error,
        )
    }
}
