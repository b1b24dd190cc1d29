/*
 * Sets choosingCancellation to true on every invocation, whatever its earlier value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitWorkspaceShowCancellationAction(
    private val choosingCancellation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        choosingCancellation.value = true
    }

}
