/*
 * Builds the content lambda for a flow row that holds two field action buttons, cancel and
 * reschedule. Each button writes its mode string into the shared ending-visit state. Both buttons
 * use the same enable condition, which reads the passed states each time the lambda composes, so
 * recording a photo, note or signature disables them on the next recomposition. The returned
 * lambda calls remember, so it must run inside composition.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject

/**
 * Besides the photo, note and signature checks, buttons need a loaded workflow visit and
 * workflowReady; a note of only spaces still counts as blank.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
fun ServiceActionFlowContent(
    endingVisitModeState: MutableState<String>,
    workflowReady: Boolean,
    workflowVisitState: MutableState<JsonObject?>,
    photoBytesState: MutableState<ByteArray?>,
    workNoteState: MutableState<String>,
    signatureStrokesState: MutableState<List<List<Offset>>>
): @Composable FlowRowScope.() -> Unit = {
    var onCancelVisit = remember(endingVisitModeState) {
        {
            // The lambda is remembered with the state object as key, so it is rebuilt only when a
            // different MutableState is passed in.
            endingVisitModeState.value = "cancel"
        }
    }
    // Cancelling or rescheduling is only possible while no photo, note or signature has been recorded.
    FieldActionButton(
        onCancelVisit,
        Modifier,
        workflowVisitState.value != null &&
                workflowReady &&
                photoBytesState.value == null &&
                workNoteState.value.isBlank() &&
                signatureStrokesState.value.isEmpty(),
        true
    ) {
        Text("İptal")
    }
    var onRescheduleVisit = remember(endingVisitModeState) {
        {
            // This uses the same keying as the cancel callback, and only the mode string written
            // differs.
            endingVisitModeState.value = "reschedule"
        }
    }
    FieldActionButton(
        onRescheduleVisit,
        Modifier,
        workflowVisitState.value != null &&
                workflowReady &&
                photoBytesState.value == null &&
                workNoteState.value.isBlank() &&
                signatureStrokesState.value.isEmpty(),
        true
    ) {
        Text("Ertele")
    }
}
