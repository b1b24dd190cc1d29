package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierLastNameChangeHandler(
    private val lastName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Caps the last name at 100 characters. Extra input is dropped silently.
        this.lastName.value = it.take(100)

    }
}
