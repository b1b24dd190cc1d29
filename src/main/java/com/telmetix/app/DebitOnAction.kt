/*
 * Callback that sets the shared debit state to true when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class DebitOnAction(private val debit: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        debit.value = true
    }
}
