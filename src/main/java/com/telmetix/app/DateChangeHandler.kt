package com.telmetix.app

import androidx.compose.runtime.MutableState

class DateChangeHandler(
    private val busy: MutableState<Boolean>?,
    private val date: MutableState<String>,
) : (String) -> Unit {
    constructor(date: MutableState<String>) : this(null, date)

    override fun invoke(selectedDate: String) {
        // The picked date is stored as given, with no parsing or validation. Edits are dropped
        // while busy, so the field keeps the date being saved.
        if (busy?.value != true) date.value = selectedDate
    }
}
