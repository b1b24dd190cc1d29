/*
 * Clears the selected filter by writing null into the shared mutable state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceFieldOverviewClearFilter(
    private val selectedFilter: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedFilter.value = null
    }
}
