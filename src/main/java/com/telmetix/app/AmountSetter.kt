/*
 * Function object that overwrites the held amount text with each received string.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AmountSetter(private val amount: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        amount.value = it
    }
}
