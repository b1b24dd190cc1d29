/*
 * Warehouse type picker that passes fixed code and label pairs to SimplePicker and stores the
 * chosen code via TypeChangeCallback.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.TypeItem(typeDelegate: MutableState<Int>) {
    // Codes 1 to 5, each paired with its label; the list is rebuilt on every composition.
    val types = listOf(
        1 to "Ana depo",
        2 to "Satış",
        3 to "Hasarlı",
        4 to "İade",
        5 to "Transit",
    )
    val type = typeDelegate.value
    SimplePicker("Depo tipi", types, type, remember { TypeChangeCallback(typeDelegate) })
}
