/*
 * Applies a new ticket kind unless busy; a different kind clears the asset to 0, and kind 5 turns
 * planning on.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Tür değişince seçili varlık sıfırlanır; tür 5 planlamayı açar. */
internal class ServiceTicketKindSetter(
    private val busy: MutableState<Boolean>,
    private val kind: MutableState<Int>,
    private val asset: MutableState<Long>,
    private val planEnabled: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (!busy.value) {
            // Re-selecting the same kind keeps the chosen asset.
            if (kind.value != it) {
                asset.value = 0L
            }
            kind.value = it
            // Only turns planning on; other kinds leave the flag unchanged.
            if (it == 5) {
                planEnabled.value = true
            }
        }
    }
}
