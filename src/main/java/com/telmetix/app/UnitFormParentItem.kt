/*
 * Renders a parent-unit picker that lists the shared units and writes the chosen id into parent.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.OptionItem

internal class UnitFormParentItem(
    private val units: MutableState<List<OptionItem>>,
    private val parent: MutableState<Long>
) {
    /**
     * The extra option is prepended on each composition, leaving the units list unchanged.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Id 0 stands for "no parent unit"
        OptionPicker("Üst birim", listOf(OptionItem(0L, "Yok")) + units.value, parent.value) { parent.value = it }
    }
}
