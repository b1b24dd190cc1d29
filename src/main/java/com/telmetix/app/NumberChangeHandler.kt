/*
 * Text-change callback that writes each new string straight into the number state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class NumberChangeHandler(
    private val number: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        number.value = it
    }
}
