/*
 * Callback that stores each reported error message in the shared error state, replacing whatever
 * message was there before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceCalendarErrorSetter(
    private val error: MutableState<String?>,
) : (String) -> Unit {

    override operator fun invoke(it: String) {
        error.value = it
    }
}
