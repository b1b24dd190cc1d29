/*
 * A lazy list item holding the preview button. Its click handler is a PrintDesignPreviewToggle
 * built around the shared preview flag, kept with remember so recompositions reuse the same
 * handler.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class PrintDesignEditorPreviewButton(
    private val preview: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TextButton(
            onClick = remember { PrintDesignPreviewToggle(preview) },
        ) { Text("Önizleme") }
    }
}
