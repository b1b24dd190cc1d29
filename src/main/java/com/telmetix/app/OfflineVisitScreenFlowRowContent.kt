/*
 * Lays out the offline visit wizard's action buttons inside a FlowRow, choosing them from the
 * draft JSON and the current step. A draft holding a "command" key shows only a send button.
 * Otherwise, steps below 5 get an advance button and later steps get a finish button, with a back
 * button added after step 0. The click handlers come from sibling factories that share these state
 * holders, so the buttons read and write one draft, step, busy flag and revision counter.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import kotlinx.coroutines.CoroutineScope

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.OfflineVisitScreenFlowRowContent(
    offlineVisitScreenDraft: MutableState<JsonObject?>,
    identity: MobileSessionScope?,
    base: String,
    dayLocked: Boolean,
    offlineVisitScreenStep: MutableIntState,
    offlineVisitScreenRevision: MutableIntState,
    offlineVisitScreenBusy: MutableState<Boolean>,
    ticket: Long,
    back: () -> Unit,
    permissions: Set<String>,
    coroutine: CoroutineScope,
    offlineVisitScreenError: MutableState<String?>,
    offlineVisitScreenWork: MutableState<String>,
    offlineVisitScreenStrokes: MutableState<List<List<Offset>>>,
    offlineVisitScreenConfirmed: MutableState<Boolean>,
    approvalMode: MutableState<String>,
    offlineVisitScreenLine: MutableState<List<Offset>>,
    offlineVisitScreenSigner: MutableState<String>,
    addingProducts: MutableState<Boolean>,
    context: Context
) {
    // Back appears only past the first step and never while a command is pending. The draft must
    // be non-null whenever this composes, because each !! read throws otherwise.
    if (offlineVisitScreenStep.intValue > 0 && !offlineVisitScreenDraft.value!!.has("command")) {
        // Back is disabled on a locked day or while another action is running.
        KobiOutlinedButton(
            enabled = !dayLocked && !offlineVisitScreenBusy.value,
            onClick = remember(offlineVisitScreenDraft, identity, base) {
                // The handler built by the factory is remembered, and it is rebuilt only when the
                // draft holder, identity or base change, not on every recomposition.
                offlineVisitScreenStepAction(offlineVisitScreenStep = offlineVisitScreenStep, offlineVisitScreenDraft = offlineVisitScreenDraft, identity = identity, base = base, offlineVisitScreenRevision = offlineVisitScreenRevision)
            },
            content = { Text("Geri") }
        )
    }
    // A pending command takes over the main button, whatever the step.
    if (offlineVisitScreenDraft.value!!.has("command")) {
        // Send ignores dayLocked, so a pending command can still go out on a locked day; only the
        // busy flag blocks it. The command handler factory runs again on every recomposition.
        KobiButton(
            enabled = !offlineVisitScreenBusy.value,
            onClick = offlineVisitScreenCommandAction(base = base, identity = identity, ticket = ticket, back = back, offlineVisitScreenDraft = offlineVisitScreenDraft, permissions = permissions, coroutine = coroutine, offlineVisitScreenError = offlineVisitScreenError, offlineVisitScreenBusy = offlineVisitScreenBusy, offlineVisitScreenStep = offlineVisitScreenStep),
            content = { Text("Gönder") }
        )
    } else if (offlineVisitScreenStep.intValue < 5) {
        // Advance is also disabled while products are being added; the part save handler clears
        // that flag. At step 4 the label changes, because steps 5 and above fall through to the
        // finish button.
        KobiButton(
            enabled = !dayLocked && !offlineVisitScreenBusy.value && !addingProducts.value,
            onClick = offlineVisitScreenAdvanceAction(ticket = ticket, offlineVisitScreenStep = offlineVisitScreenStep, offlineVisitScreenDraft = offlineVisitScreenDraft, offlineVisitScreenWork = offlineVisitScreenWork, offlineVisitScreenStrokes = offlineVisitScreenStrokes, offlineVisitScreenConfirmed = offlineVisitScreenConfirmed, approvalMode = approvalMode, offlineVisitScreenLine = offlineVisitScreenLine, offlineVisitScreenSigner = offlineVisitScreenSigner, identity = identity, base = base, offlineVisitScreenRevision = offlineVisitScreenRevision, permissions = permissions, coroutine = coroutine, offlineVisitScreenError = offlineVisitScreenError, offlineVisitScreenBusy = offlineVisitScreenBusy),
            content = {
                Text(if (offlineVisitScreenStep.intValue == 4) "Çıktıya geç" else "Sonraki")
            }
        )
    } else {
        // This branch is reached for any step of 5 or more. The work runs as the block handed to
        // offlineVisitScreenAction, together with the busy and error holders.
        KobiButton(
            enabled = !dayLocked && !offlineVisitScreenBusy.value,
            onClick = {
                offlineVisitScreenAction(permissions, coroutine, offlineVisitScreenError, offlineVisitScreenBusy, identity, base, ticket, offlineVisitScreenDraft, offlineVisitScreenStep) {
                    // Gson turns the captured location into a JsonObject, and complete stores it
                    // in the draft.
                    val location = ServiceLocationTracking.captureForVisit(context)
                    OfflineVisitWorkflow.complete(offlineVisitScreenDraft.value!!, Gson().toJsonTree(location).asJsonObject)
                    // Persisting after complete saves the draft with its completion data;
                    // persisting first would store it unfinished.
                    offlineVisitScreenPersist(identity, base, offlineVisitScreenDraft, offlineVisitScreenRevision)
                    // The completed visit is no longer the active one.
                    FieldDayStore.get().activeVisit(base, checkNotNull(identity), null)
                    // Leaving the screen comes last, after the visit is saved and detached. If
                    // identity is null, checkNotNull above throws and back is skipped.
                    back()
                }
            },
            content = { Text("Ziyareti bitir") }
        )
    }
}
