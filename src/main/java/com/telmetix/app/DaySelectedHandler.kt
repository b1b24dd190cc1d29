/*
 * A callback object that stores each selected day string into the given state holder.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DaySelectedHandler(
    private val day: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        day.value = value
    }
}
