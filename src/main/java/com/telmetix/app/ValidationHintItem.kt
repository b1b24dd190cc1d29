/*
 * Shows the given message through ValidationHint as a lazy list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ValidationHintItem(private val message: String) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        ValidationHint(message)
    }
}
