/*
 * Checkbox callback storing the new scope acknowledgement, which the submit handler later sends as
 * understandScope.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ScopeAcceptedChanged(private val scopeAccepted: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(accepted: Boolean) {
        setScopeAcceptedValue(scopeAccepted, accepted)
    }
}
