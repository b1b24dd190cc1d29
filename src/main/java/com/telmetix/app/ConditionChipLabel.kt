/*
 * Renders a condition chip's label as a Text showing the second element of its pair.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ConditionChipLabel(private val item: Pair<Int, String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(item.second)
    }
}
