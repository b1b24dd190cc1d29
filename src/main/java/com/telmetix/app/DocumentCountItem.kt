/*
 * Shows how many rows are currently visible as a muted label, reading only the size of the list it
 * is given.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.DocumentCountItem(visibleRows: List<JsonObject>) {
    Text(
        "${visibleRows.size} belge",
        color = dashboardMuted,
        style = MaterialTheme.typography.labelMedium
    )
}
