/*
 * Lays out service action items in a full-width flow row that wraps after the given number of
 * items per row. Items and rows are separated by 8 dp gaps.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ServiceActionFlowContent(
    private val columns: Int,
    private val content: @Composable FlowRowScope.() -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With columns set to 3, seven actions wrap into rows of 3, 3 and 1.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = columns,
            content = content,
        )
    }
}
