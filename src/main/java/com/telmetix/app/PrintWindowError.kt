/*
 * Callback that sets the shared error to the fixed print-window failure message.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PrintWindowError(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        error.value = "Yazdırma penceresi açılamadı."
    }
}
