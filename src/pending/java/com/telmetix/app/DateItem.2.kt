/*
 * Renders DateField from the date state's current value, passing a remembered DateChangeHandler
 * that writes changes back into that state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DateItem(
    private val date: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        DateField(date = date.value, onDateChange = remember { DateChangeHandler(date) })
    }
}
