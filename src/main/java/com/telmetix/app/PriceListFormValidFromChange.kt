/*
 * A callable that stores each new valid-from text in its state, unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormValidFromChange(private val validFromState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(
        p1: String,
    ) {
        validFromState.value = p1
    }
}
