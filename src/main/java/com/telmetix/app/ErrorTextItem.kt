/*
 * Produces a lazy-list item content lambda that shows a message in the Material theme's error
 * colour, read at composition time.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun ErrorTextItem(
    text: String,
): @Composable LazyItemScope.() -> Unit =
    {
        Text(
            text,
            color = MaterialTheme.colorScheme.error,
        )
    }
