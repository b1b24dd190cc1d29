/*
 * Supplies the buttons of the service action flow row. Back always appears and calls the given
 * callback. Cancel and reschedule only write a mode string into endingVisitMode; acting on that
 * mode is left to whoever reads the state. All enable checks read the MutableState values during
 * composition, so a change to any of them recomposes the row.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject

/**
 * Implementing the composable FlowRowScope function type lets an instance be passed straight as
 * row content.
 */
private class ServiceActionFlowContent(
    private val back: () -> Unit,
    private val permissions: Set<String>,
    private val endingVisitMode: MutableState<String>,
    private val workflowReady: Boolean,
    private val busy: MutableState<Boolean>,
    private val finishing: MutableState<Boolean>,
    private val workflowVisit: MutableState<JsonObject?>,
    private val photoBytes: MutableState<ByteArray?>,
    private val workNote: MutableState<String>,
    private val signatureStrokes: MutableState<List<List<Offset>>>
) : @Composable (FlowRowScope) -> Unit {
    /**
     * The FlowRowScope receiver is not used.
     */
    @Composable
    override fun invoke(`$this$ServiceActionFlow`: FlowRowScope) {
        // Back stays disabled while either busy or finishing is true.
        FieldActionButton(
            title = { -> Text("← Saha kataloguna dön") }, 
            enabled = !busy.value && !finishing.value, 
            outlined = true, 
            onClick = back
        )
        // Cancel and reschedule appear only for holders of Service.Visits.ManageOwn.
        if (permissions.contains("Service.Visits.ManageOwn")) {
            // Enabled only with a loaded visit, workflowReady, and nothing captured yet: no photo,
            // a blank note and no strokes. One drawn stroke or any note text disables it.
            FieldActionButton(
                title = { -> Text("Vazgeç") }, 
                enabled = (workflowVisit.value != null && workflowReady) && (photoBytes.value == null && workNote.value.isBlank() && signatureStrokes.value.isEmpty()), 
                outlined = true, 
                onClick = remember(endingVisitMode) { 
                    { -> endingVisitMode.value = "cancel" } 
                }
            )
            // Same enable rule as cancel; both callbacks are remembered per endingVisitMode
            // holder, and this one writes "reschedule" where cancel writes "cancel".
            FieldActionButton(
                title = { -> Text("Yeniden planla ve sonlandır") }, 
                enabled = (workflowVisit.value != null && workflowReady) && (photoBytes.value == null && workNote.value.isBlank() && signatureStrokes.value.isEmpty()), 
                outlined = true, 
                onClick = remember(endingVisitMode) { 
                    { -> endingVisitMode.value = "reschedule" } 
                }
            )
        }
    }
}
