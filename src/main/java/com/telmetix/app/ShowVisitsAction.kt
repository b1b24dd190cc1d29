/*
 * Sets the shared showingVisits flag to true; this callable never clears it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowVisitsAction(
    private val showingVisits: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showingVisits.value = true
    }
}
