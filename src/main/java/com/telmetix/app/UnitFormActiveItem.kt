/*
 * Shows a toggle row that reads and writes the shared Boolean state passed in by the caller.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UnitFormActiveItem(
    private val active: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.invoke() { ToggleRow("Aktif", active.value) { active.value = it } }
}
