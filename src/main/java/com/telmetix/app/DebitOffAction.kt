/*
 * Callback that sets the shared debit state to false when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class DebitOffAction(private val debit: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        debit.value = false
    }
}
