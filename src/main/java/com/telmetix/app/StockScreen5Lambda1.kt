/*
 * Copies each new text into query, so the caller's state tracks typed input.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class StockScreen5Lambda1(
    internal val query: MutableState<String>,
) : Function1<String, Unit> {
    override operator fun invoke(text: String) {
                query.value = text
    }
}
