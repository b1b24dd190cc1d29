/*
 * Shows "Durum · " plus the label mapped to the current status key, falling back to the raw key,
 * so key "x" without an entry shows "Durum · x".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StatusButtonLabel(
    private val statuses: LinkedHashMap<String, String>,
    private val statusFilter: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text("Durum · " + (statuses[statusFilterValue(statusFilter)] ?: statusFilterValue(statusFilter)))
    }
}
