package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DateChangeHandler(
    private val dateState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Hands the edited text to writeDate as given, with no parsing here.
     */
    override fun invoke(it: String) = writeDate(dateState, it)
}
