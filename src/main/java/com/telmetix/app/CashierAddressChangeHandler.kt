/*
 * Stores each address edit in state, keeping at most its first 1000 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierAddressChangeHandler(
    private val address: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.address.value = it.take(1000)

    }
}
