/*
 * Renders text in the Material theme's error color, and the LazyItemScope receiver lets it be
 * called only inside lazy list items.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ErrorTextItem(text: String) =
    Text(text, color = MaterialTheme.colorScheme.error)
