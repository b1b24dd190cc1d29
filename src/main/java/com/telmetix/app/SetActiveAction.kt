package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Turns a Long choice into a three-state flag: null, true or false.
 */
private class SetActiveAction(
    private val active: MutableState<Boolean?>
) : (Long) -> Unit {
    override fun invoke(l: Long) {
        // 0 clears the filter, 1 selects active, anything else inactive
        active.value = if (l == 0L) null else l == 1L
    }
}
