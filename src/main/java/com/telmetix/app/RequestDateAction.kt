/*
 * Copies the entered date into the requested date and bumps the refresh counter; a blank date is
 * stored as null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class RequestDateAction(
    private val date: MutableState<String>,
    private val requestedDate: MutableState<String?>,
    private val refresh: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The counter changes on every call, so readers of it see a change even when the date is
        // the same.
        requestedDate.value = date.value.ifBlank { null }; refresh.intValue++
    }

}
