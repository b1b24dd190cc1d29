/*
 * Click handler that stores the pair's first element, the condition code, into the shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ConditionSelectClick(
    private val item: Pair<Int, String>,
    private val condition: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        condition.value = item.first
    }
}
