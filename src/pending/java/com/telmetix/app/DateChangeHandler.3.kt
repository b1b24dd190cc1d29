package com.telmetix.app

import androidx.compose.runtime.MutableState

class DateChangeHandler(
    private val busy: MutableState<Boolean>,
    private val date: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Edits are dropped while busy, so the field keeps the date being saved.
        if (!busy.value) date.value = it
    }
}
