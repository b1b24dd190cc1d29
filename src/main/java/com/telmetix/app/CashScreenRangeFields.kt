/*
 * Shows one date field, or, when range is true, an optional start and end pair behind toggles.
 * Toggles and fields write back into the caller's states through small handler objects, each
 * remembered per state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CashScreenRangeFields(
    private val range: Boolean,
    private val hasFrom: MutableState<Boolean>,
    private val date: MutableState<String>,
    private val hasTo: MutableState<Boolean>,
    private val until: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        if (range) {
            ToggleRow("Başlangıç tarihi", hasFrom.value, onCheckedChange = remember(hasFrom) { CashScreenHasFromChange(hasFrom) })
        }
        // Without range the date field is always shown; with range it is shown only while hasFrom
        // is true.
        if (!range || hasFrom.value) {
            DateField(date.value, if (range) "Başlangıç" else "İşlem günü", remember(date) { CashScreenDateChange(date) })
        }
        if (range) {
            ToggleRow("Bitiş tarihi", hasTo.value, onCheckedChange = remember(hasTo) { CashScreenHasToChange(hasTo) })
            if (hasTo.value) {
                // An empty until shows the current date for display only, and until itself stays
                // empty until it is edited.
                DateField(until.value.ifEmpty { date.value }, "Bitiş", remember(until) { CashScreenUntilChange(until) })
            }
        }
    }
}
