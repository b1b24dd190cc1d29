/*
 * Shows plain text in a lazy list item, called as a LazyItemScope extension through the invoke
 * operator.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ItemText(
    private val text: String
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(text = text)
    }
}
