package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ActiveToggleItem(activeDelegate: MutableState<Boolean>) {
    val active = activeDelegate.value
    // Unkeyed remember keeps the first delegate; a different MutableState passed later is ignored.
    ToggleRow("Aktif", active, onCheckedChange = remember { ActiveToggleCallback(activeDelegate) })
}
