package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DateChangeHandler(
    private val date: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(selectedDate: String) {
        // The picked date is stored as given, with no parsing or validation.
        date.value = selectedDate
    }

}
