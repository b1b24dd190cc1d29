/*
 * Ends the price matrix confirmation by clearing confirm, and in classic mode it also leaves the
 * apply-to-all state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceMatrixCancelAction(
    private val classic: Boolean,
    private val confirm: MutableState<Boolean>,
    private val applyingAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = false
        if (classic) applyingAll.value = false
    }
}
