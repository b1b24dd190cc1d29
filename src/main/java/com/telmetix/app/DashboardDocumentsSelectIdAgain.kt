/*
 * Callback identical to DashboardDocumentsSelectId: it writes the given id into the shared
 * selection state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DashboardDocumentsSelectIdAgain(
    private val selected: MutableState<Long?>,
) : (Long) -> Unit {
    override fun invoke(l: Long): Unit { selected.value = l }
}
