/*
 * Places the service action steps inside ServiceActionFlow and passes along the ending-visit mode,
 * workflow readiness, visit data, photo bytes, work note and signature strokes.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject

@Composable
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal fun LazyItemScope.ServiceActionFlowContent(
    endingVisitMode: MutableState<String?>,
    workflowReady: Boolean,
    workflowVisit: MutableState<JsonObject>,
    photoBytes: MutableState<ByteArray?>,
    workNote: MutableState<String>,
    signatureStrokes: MutableState<List<List<Offset>>>,
) {
    // The flow is always called with true here; the steps get the caller's own state objects, so
    // their edits change the caller's state.
    ServiceActionFlow(true) {
        ServiceActionFlowSteps(
            endingVisitMode = endingVisitMode,
            workflowReady = workflowReady,
            workflowVisit = workflowVisit,
            photoBytes = photoBytes,
            workNote = workNote,
            signatureStrokes = signatureStrokes,
        )
    }
}
