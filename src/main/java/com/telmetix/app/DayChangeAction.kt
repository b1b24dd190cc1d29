/*
 * Callback that stores each received string as the selected day value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DayChangeAction(private val day: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        day.value = value
    }
}
