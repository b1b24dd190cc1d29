/*
 * Writes each reported error text into shared Compose state, replacing whatever text it held
 * before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ErrorSink(
    private val error: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(text: String) {
        error.value = text
    }
}
