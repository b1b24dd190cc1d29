/*
 * Callback that writes the given id into the shared selection state, replacing any earlier one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DashboardDocumentsSelectId(
    private val selected: MutableState<Long?>,
) : (Long) -> Unit {
    override fun invoke(l: Long): Unit { selected.value = l }
}
