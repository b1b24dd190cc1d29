/*
 * Renders a text button, disabled while submitting is true, whose click runs LeaveAction to
 * forward the initial id, the back callback and both states to leave.
 */
package com.telmetix.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class AdministrativeDecisionsActions(
    private val selected: MutableState<String?>,
    private val initialId: String?,
    private val back: () -> Unit,
    private val submitting: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The handler is rebuilt only when selected, initialId or back changes; otherwise the same
        // LeaveAction is reused across recompositions.
        val onClick = remember(selected, initialId, back) {
            LeaveAction(initialId, back, submitting, selected)
        }
        TextButton(enabled = !submitting.value, onClick = onClick) {}
    }
}
