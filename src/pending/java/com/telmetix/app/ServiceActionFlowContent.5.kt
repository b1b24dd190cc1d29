/*
 * Composes the service action row. The customer contact actions for this service come first, then
 * cancel and reschedule buttons. Each button writes a different reason mode into the same shared
 * state. Both buttons are disabled while the day is locked or the busy state is set.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject


internal class ServiceActionFlowContent(
    private val serviceJson: JsonObject,
    private val permissions: Set<String>,
    private val dayLocked: Boolean,
    private val reasonModeState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        ServiceCustomerContactActions(serviceJson, permissions)
        // The remember call has no keys, so the action keeps the reasonModeState it captured on
        // first composition, even if a different state object is passed later.
        val cancelAction = remember { CancelReasonAction(reasonModeState) }
        FieldActionButton(cancelAction, Modifier, !dayLocked && !isBusy(busyState), true) { Text("İptal") }
        // Remembered apart from cancel's action.
        val rescheduleAction = remember { RescheduleReasonAction(reasonModeState) }
        // Pressing this after cancel overwrites the reason mode: the last button pressed decides
        // the value.
        FieldActionButton(rescheduleAction, Modifier, !dayLocked && !isBusy(busyState), true) { Text("Ertele") }
    }
}
