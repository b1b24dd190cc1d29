/*
 * A callable that writes each new text value into the name state without changing it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormNameChange(private val nameState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(
        p1: String,
    ) {
        nameState.value = p1
    }
}
