/*
 * Adds or removes one day in the shared selected-days set; repeats leave the set unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DayToggleAction(
    private val day: Int,
    private val days: MutableState<Set<Int>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        days.value = if (checked) days.value + day else days.value - day
    }
}
