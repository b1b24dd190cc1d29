package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import kotlin.jvm.functions.Function3

/**
 * Flow row content: contact actions, then cancel and reschedule buttons, both disabled while the
 * day is locked or busy.
 */
internal class ServiceActionFlowContent(
    private val serviceJson: JsonObject,
    private val permissions: Set<String>,
    private val dayLocked: Boolean,
    private val reasonModeState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Skip only when nothing changed and the composer allows skipping.
        if (((changed and 0x51) != 16) || !composer.skipping) {
            ServiceCustomerContactActions(serviceJson, permissions)
            // The action is built only on first composition and reused after, so it keeps the
            // reasonModeState it first captured.
            composer.startReplaceGroup(-141443354)
            val cancelModeState = reasonModeState
            var cancelAction = composer.rememberedValue()
            if (cancelAction == Composer.Empty) {
                val value = CancelReasonAction(cancelModeState)
                composer.updateRememberedValue(value)
                cancelAction = value
            }
            composer.endReplaceGroup()
            // Enabled only when the day is not locked and nothing is busy.
            FieldActionButton(cancelAction as () -> Unit, modifier = null, !dayLocked && !isBusy(busyState), true, false, ComposableSingletonsOfflineVisitScreenKt.lambda6)
            // A distinct group key gives the reschedule action its own remembered slot, separate
            // from cancel's.
            composer.startReplaceGroup(-141440022)
            val rescheduleModeState = reasonModeState
            var rescheduleAction = composer.rememberedValue()
            if (rescheduleAction == Composer.Empty) {
                val value = RescheduleReasonAction(rescheduleModeState)
                composer.updateRememberedValue(value)
                rescheduleAction = value
            }
            composer.endReplaceGroup()
            FieldActionButton(rescheduleAction as () -> Unit, modifier = null, !dayLocked && !isBusy(busyState), true, false, ComposableSingletonsOfflineVisitScreenKt.lambda7)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
