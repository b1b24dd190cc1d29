/*
 * Renders the size of the given entry list, followed by a fixed word, as one lazy list item in the
 * dashboard muted color and the theme's medium label style.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.FieldActivityEntry

internal class FieldActivityCountItem(
    private val rows: List<FieldActivityEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            "${rows.size} personel",
            color = dashboardMuted,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
