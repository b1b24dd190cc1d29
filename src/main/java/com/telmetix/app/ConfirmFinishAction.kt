/*
 * Confirm handler that hides the confirmation dialog and then finishes with the note text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ConfirmFinishAction(
    private val finish: (String) -> Unit,
    private val confirmState: MutableState<Boolean>,
    private val noteState: MutableState<String>,
) : () -> Unit {
        override fun invoke() {
            confirmState.value = false
            // The note is read at click time, so the latest typed text is passed.
            finish(noteState.value)
        }
    }
