/*
 * Sets the shared visit step to the index fixed at construction, so each step can have its own
 * instance as a click callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetVisitStepAction(
    private val index: Int,
    private val visitStep: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        visitStep.value = index
    }
}
