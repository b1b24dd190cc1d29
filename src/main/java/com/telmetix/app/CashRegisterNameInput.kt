/*
 * Stores the typed register name, keeping at most its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashRegisterNameInput(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it.take(100)
    }
}
