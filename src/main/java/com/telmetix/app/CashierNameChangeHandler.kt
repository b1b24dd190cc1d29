package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierNameChangeHandler(
    private val name: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Keeps the first 200 characters. A longer paste is cut, not rejected.
        this.name.value = it.take(200)

    }
}
