/*
 * Lazy-list item showing a day picker bound to the shared `day` state; each pick writes straight
 * back into it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaymentsScreenDayItem(private val day: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        ListDayPicker(day.value, {
            day.value = it
        })
    }
}
