/*
 * Click handler that raises the shared `creating` flag for observers to act on.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PaymentsScreenCreateClick(private val creating: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}
