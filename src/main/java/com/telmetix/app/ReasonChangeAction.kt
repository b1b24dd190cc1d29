package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ReasonChangeAction(private val reason: MutableState<String>) : (String) -> Unit {
    // The cancellation reason is capped at 500 characters.
    override fun invoke(value: String) {
        // Longer pasted text is cut; shorter input passes through unchanged.
        reason.value = value.take(500)
    }
}
