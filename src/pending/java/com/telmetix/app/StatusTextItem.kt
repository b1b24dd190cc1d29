package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lazy-list item that shows the status string as a single Text.
 */
internal class StatusTextItem(private val status: String) {
    @Composable
    operator fun invoke(`$this$item`: LazyItemScope) {
        // The mask marks every argument except text as unset, so the zeros and nulls below fall
        // back to Text's defaults.
        Text(
            text = status,
            modifier = null,
            color = 0L,
            fontSize = 0L,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = 0L,
            textDecoration = null,
            textAlign = null,
            lineHeight = 0L,
            overflow = 0,
            softWrap = false,
            maxLines = 0,
            minLines = 0,
            onTextLayout = null,
            style = null,
            composer = `$composer`,
            changed = 0,
            mask0 = 131070
        )
    }
}
