/*
 * Composable that shows plain text as one lazy-list item with default Text styling.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.SalesCountReviewItemText(text: String) { Text(text) }
