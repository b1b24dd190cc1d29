package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ActiveToggleItem(activeDelegate: MutableState<Boolean>) {
    val active = activeDelegate.value
    // Keyed remember rebuilds the callback when a different MutableState is passed later.
    ToggleRow("Aktif", active, onCheckedChange = remember(activeDelegate) { ActiveToggleCallback(activeDelegate) })
}
