package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy-list item that shows the status string as a single Text.
 */
internal class StatusTextItem(private val status: String) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Skips recomposition when the status is unchanged and the composer allows skipping.
        if ((`$changed` and 81) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1993825062,
                `$changed`,
                -1,
                "com.telmetix.app.CatalogDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2980)"
            )
        }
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
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
