/*
 * Click handler that switches the shared print design target to the "codes" kind, passing only the
 * kind.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CodesTargetClick(private val targetState: MutableState<PrintDesignTarget>) : () -> Unit {
    override fun invoke() {
        targetState.value = PrintDesignTarget("codes")
    }
}
