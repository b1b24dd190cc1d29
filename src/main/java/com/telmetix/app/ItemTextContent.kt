/*
 * Holds a fixed text and shows it as a single Text when invoked inside a lazy list item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ItemTextContent(
    private val text: String,
) {

    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        Text(text)
    }
}
