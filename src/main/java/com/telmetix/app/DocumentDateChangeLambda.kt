/*
 * Callback object that writes each value it receives into the shared date state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DocumentDateChangeLambda(
    private val date: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        date.value = value
    }
}
