/*
 * Writes each new query text into the shared state, replacing the previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PurchaseSelectQueryChanged(
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
