/*
 * Change callback that writes each picked value into the shared `day` state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PaymentsScreenDayChange(private val day: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        day.value = value
    }
}
