/*
 * Draws one dropdown item per reason. Clicking an item writes that reason into reasonState and
 * closes the menu by clearing choosingReasonState.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Items of the cancel reason menu; picking one stores it and closes the menu.
@Composable
internal fun ColumnScope.CancelReasonMenuItems(
    reasons: List<String>,
    reasonState: MutableState<String>,
    choosingReasonState: MutableState<Boolean>,
) {
    reasons.forEach { reason ->
        androidx.compose.material3.DropdownMenuItem(
            text = { Text(reason) },
            onClick = remember(reason) {
                {
                    reasonState.value = reason
                    choosingReasonState.value = false
                }
            },
        )
    }
}
