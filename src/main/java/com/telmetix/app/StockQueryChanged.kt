/*
 * Callback object that copies each new search text into the shared query state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class StockQueryChanged(private val queryDelegate: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        queryDelegate.value = it
    }
}
