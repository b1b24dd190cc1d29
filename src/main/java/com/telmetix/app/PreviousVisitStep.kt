/*
 * Moves the shared visit step back by one on every invocation.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PreviousVisitStep(
    private val visitStep: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        visitStep.value = visitStep.value - 1
    }
}
