package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetix.app.data.FieldActivityEntry

/**
 * Count header for the list. It shows rows.size, so it counts entries, not distinct people. For
 * example, 0 rows gives "0 personel".
 */
internal class FieldActivityCountItem(
    private val rows: List<FieldActivityEntry>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Nothing to redraw when the flags show no change and skipping is allowed.
        if (changed and 0x51 xor 0x10 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -327631271,
                changed,
                -1,
                "com.telmetix.app.FieldActivityReportScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FieldActivityReportScreen.kt:134)"
            )
        }
        Text(
            "${rows.size} personel",
            color = dashboardMuted,
            style = MaterialTheme.typography.labelMedium
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
