/*
 * Writes every edited number text into the shared number state, replacing its previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class NumberChangedHandler(
    private val number: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        number.value = it
    }
}
