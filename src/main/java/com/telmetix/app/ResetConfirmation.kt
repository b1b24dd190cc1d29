package com.telmetix.app

import androidx.compose.runtime.MutableState

// Leaves the verification step and clears the code and confirmation.
private class ResetConfirmation(
    private val verifyingState: MutableState<Boolean>,
    private val codeState: MutableState<String>,
    private val confirmedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // All three reset together, so the step never reopens with an old code or confirmation.
        setVerifying(verifyingState, false)
        setCode(codeState, "")
        setConfirmed(confirmedState, false)
    }
}
