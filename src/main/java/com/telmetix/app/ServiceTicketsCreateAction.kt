/*
 * Click handler that raises the shared creating flag by setting it true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketsCreateAction(private val creating: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}
