/*
 * Renders a date field bound to shared state, and each edit is written straight back into that
 * state so the caller sees it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DateItem(
    private val date: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
         DateField(date.value, "Belge tarihi (YYYY-AA-GG)") { date.value = it }
    }
}
