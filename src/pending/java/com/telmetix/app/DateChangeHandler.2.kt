package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Keeps the date as the raw string DateField reports, without parsing it.
 */
internal class DateChangeHandler(
    private val date: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        date.value = it
    }
}
