/*
 * Sets the confirm flag to true on every invocation, whatever it held before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitWorkspaceShowConfirmAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm.value = true
    }

}
