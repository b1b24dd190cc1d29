/*
 * Edit callback for the note field that hands each new text value to setNote with its state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class /* Compose Anonymous function */StockTransferNoteSetter(
    private val noteState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setNote(
            noteState = noteState,
            value = it,
        )
    }
}
