/*
 * Shows the stored text with default Text styling as the content of a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ItemText(private val text: String) : @Composable LazyItemScope.() -> Unit { @Composable override fun invoke(p1: LazyItemScope) { Text(text) } }
