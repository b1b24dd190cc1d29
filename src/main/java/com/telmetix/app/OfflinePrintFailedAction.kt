/*
 * Callback that sets a fixed Turkish error when the print dialog cannot open.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OfflinePrintFailedAction(private val error: MutableState<String?>) : Function0<Unit> {
    override fun invoke() = setError(error, "Yazdırma penceresi açılamadı.")
}
