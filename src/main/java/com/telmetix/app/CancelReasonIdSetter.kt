/*
 * Callback that writes the chosen cancel-reason id into shared Compose state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CancelReasonIdSetter(private val cancelReasonIdDelegate: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(value: Int) {
        cancelReasonIdDelegate.value = value
    }
}
