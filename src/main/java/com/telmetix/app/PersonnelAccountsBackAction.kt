/*
 * Back-navigation callback that captures the current and initial ids, a close action and the
 * selection state, then passes them all to back when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PersonnelAccountsBackAction(
    private val id: Long?,
    private val initialId: Long?,
    private val close: () -> Unit,
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        back(id, initialId, close, selected)
    }
}
