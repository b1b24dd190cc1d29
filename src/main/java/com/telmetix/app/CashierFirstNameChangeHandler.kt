/*
 * Writes each first-name edit into state, keeping at most its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierFirstNameChangeHandler(
    private val firstName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.firstName.value = it.take(100)

    }
}
