/*
 * No-argument callback that calls setSaving on its state with transferSaving fixed to true and
 * never passes false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class /* Compose Anonymous function */StockTransferSavingSetter(
    private val savingState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setSaving(
            savingState = savingState,
            transferSaving = true,
        )
    }
}
