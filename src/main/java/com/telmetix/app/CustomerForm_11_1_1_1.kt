/*
 * Stores each text change from its input into the tapdkNumber state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CustomerForm_11_1_1_1(private val tapdkNumberState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
            tapdkNumberState.value = it;
    }
}
