/*
 * Callback that stores each new input string into the shared amount state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class AmountChangeHandler(private val amount: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        amount.value = it
    }
}
