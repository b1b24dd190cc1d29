/*
 * Setter callback that stores each string it receives in the vat state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class VatUpdate(
    private val vat: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        vat.value = it
    }
}
