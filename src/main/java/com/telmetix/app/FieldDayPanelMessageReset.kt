/*
 * Clears the shared message state by setting it to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class FieldDayPanelMessageReset(private val message: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        message.value = null
    }
}
