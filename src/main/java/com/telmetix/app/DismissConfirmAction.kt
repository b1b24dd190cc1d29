/*
 * Closes the confirmation dialog without calling any finish callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DismissConfirmAction(
    private val confirmState: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
            confirmState.value = false
        }
    }
