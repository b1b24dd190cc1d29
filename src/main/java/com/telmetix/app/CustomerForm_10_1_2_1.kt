/*
 * Stores each text change from its input into the last-name state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CustomerForm_10_1_2_1(private val lastNameState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
            lastNameState.value = it;
    }
}
