/*
 * Refresh button for the quotations screen. It can only be placed inside a Row because it extends
 * RowScope.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.QuotationsRefreshAction(refresh: MutableIntState, busy: MutableState<Boolean>) {
    TextButton(
        onClick = { refresh.intValue = refresh.intValue + 1 },
        enabled = !busy.value,
        content = { Text("Yenile") }
    )
}
