/*
 * Lazy-list item that renders one fixed string as plain text in the default style, for simple
 * rows.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ServiceCalendarLine(private val text: String) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(text)
    }
}
