/*
 * Callback that stores each selected EntityFilter into the shared filter state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class FilterSelectionHandler(private val filterDelegate: MutableState<EntityFilter>) : (EntityFilter) -> Unit {
    override fun invoke(it: EntityFilter) {
        filterDelegate.value = it
    }
}
