/*
 * A no-argument callback that sets the shared reason mode state to the cancel value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CancelReasonAction(
    private val reasonModeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setReasonMode(reasonModeState, "cancel")
    }
}
