/*
 * Shows a day picker as a lazy list item and writes each picked value back into the caller's day
 * state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.DayPickerItem(
    day: MutableState<String>,
) {
    ListDayPicker(day.value, { value -> day.value = value })
}
