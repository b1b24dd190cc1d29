/*
 * Shows a one-line search box bound to a shared search state. Each keystroke is written straight
 * into that state, so the caller's filtering reads the typed text on its next recomposition.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class StockTransfersSearchField(
    private val search: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Item() {
        OutlinedTextField(
            value = search.value,
            onValueChange = remember { { value: String -> search.value = value } },
            modifier = Modifier.fillMaxWidth(),
            label = { StockTransfersSearchLabel() },
            singleLine = true
        )
    }
}
