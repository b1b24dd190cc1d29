/*
 * Shows how many rows are visible as one muted, label-styled line of text in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class EntityListCountItem(
    private val visibleRows: List<Any?>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        Text(
            text = "${visibleRows.size} kayıt",
            color = dashboardMuted,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
