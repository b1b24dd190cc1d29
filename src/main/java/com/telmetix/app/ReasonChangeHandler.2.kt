package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Stores the reason exactly as typed, including blank or multi-line text.
 */
internal class ReasonChangeHandler(
    private val reason: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        reason.value = it
    }
}
