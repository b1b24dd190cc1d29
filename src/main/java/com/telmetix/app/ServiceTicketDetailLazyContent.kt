/*
 * Builds the item list of a service ticket detail screen inside a LazyColumn, choosing which
 * sections appear from the visit-workflow flag, the current visit step, the ticket status, the
 * read-only flags and the permission strings. The class is a Function1 over LazyListScope, so an
 * instance can be passed directly as LazyColumn content, and invoke appends items in the order
 * they appear on screen. Plain constructor values are fixed for the instance's lifetime. The
 * MutableState fields are read here and also handed to child composables, which write back to
 * shared state such as busy, error, refresh and the signature and photo drafts. Outside the visit
 * workflow every section is eligible, while in workflow mode most sections are tied to one or two
 * visitStep values. The small read helpers at the end only return state.value.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the detail screen needs to lay out its items. The MutableState fields are the
 * channel through which child controls report edits, busy flags, errors and refresh requests back
 * to the screen. Several states go to more than one child: photoBytes, workNote and
 * signatureStrokes are shared by the workflow indicator, the completion card and the evidence
 * controls.
 */
internal class ServiceTicketDetailLazyContent(
    private val visitWorkflow: Boolean,
    private val serviceSurveys: List<JsonObject>,
    private val dayReadOnly: Boolean,
    private val allowDeletion: Boolean,
    private val readOnly: Boolean,
    private val status: Int,
    private val ticket: JsonObject?,
    private val permissions: Set<String>,
    private val workRows: List<JsonObject>,
    private val options: List<Pair<Int, String>>,
    private val photos: List<JsonObject>,
    private val signatures: List<JsonObject>,
    private val workflowReady: Boolean,
    private val photoAccepted: Boolean,
    private val workAccepted: Boolean,
    private val visitStep: MutableState<Int>,
    private val workflowProgressSaving: MutableState<Boolean>,
    private val detailLoading: MutableState<Boolean>,
    private val photoBytes: MutableState<ByteArray?>,
    private val workNote: MutableState<String>,
    private val answeredSurveyIds: List<Long>,
    private val selectedServiceSurvey: MutableState<JsonObject?>,
    private val busy: MutableState<Boolean>,
    private val finishing: MutableState<Boolean>,
    private val feedback: MutableState<JsonObject?>,
    private val cachedAt: MutableState<Long?>,
    private val error: MutableState<String?>,
    private val id: Long,
    private val refresh: MutableState<Int>,
    private val showingDeletion: MutableState<Boolean>,
    private val hasPendingWork: Boolean,
    private val deleted: Boolean,
    private val showingCorrection: MutableState<Boolean>,
    private val showingVisits: MutableState<Boolean>,
    private val workflowVisit: MutableState<JsonObject?>,
    private val endingVisitMode: MutableState<String>,
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val workValidation: MutableState<Int>,
    private val scope: CoroutineScope,
    private val workOperation: String,
    private val printContext: Context,
    private val detail: MutableState<JsonObject?>,
    private val assignee: MutableState<Long>,
    private val personnel: MutableState<List<JsonObject>>,
    private val assignmentValidation: MutableState<Int>,
    private val assignmentNote: MutableState<String>,
    private val assignmentOperation: String,
    private val target: MutableState<Int>,
    private val statusValidation: MutableState<Int>,
    private val note: MutableState<String>,
    private val operation: String,
    private val recoverableMedia: MutableState<Int>,
    private val mediaStore: ServiceMediaOutbox,
    private val detailScope: MobileSessionScope,
    private val pendingMedia: MutableState<List<PendingServiceMedia>>,
    private val discardMedia: MutableState<PendingServiceMedia?>,
    private val serviceProducts: MutableState<List<JsonObject>>,
    private val productsError: MutableState<String>,
    private val commerce: MutableState<List<JsonObject>>,
    private val commerceSelection: MutableState<Pair<String, Long>?>,
    private val creatingServiceOrder: MutableState<Boolean>,
    private val productOrderSaved: MutableState<Boolean>,
    private val advanceReady: Boolean,
    private val photoOperation: String,
    private val photoKind: MutableState<Int>,
    private val photoCaption: MutableState<String>,
    private val signatureName: MutableState<String>,
    private val signatureCurrent: MutableState<List<Offset>>,
    private val signatureConfirmed: MutableState<Boolean>,
    private val photoPreview: MutableState<Bitmap?>,
    private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraFileName: MutableState<String?>,
    private val photoImages: MutableState<Map<Long, Bitmap>>,
    private val withdrawalOperations: Map<Long, String>,
    private val signatureOperation: String,
    private val signatureDraftPresent: Boolean,
    private val historyExpanded: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    // Only registers items and does no work itself. Each item's content lambda runs later, when
    // the lazy list composes that row, so state read inside those lambdas is read at composition
    // time rather than here.
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // The step indicator is the first row and exists only in workflow mode. It receives
            // visitStep and workflowProgressSaving as states, so it can change the step that every
            // later branch of this method checks.
            if (visitWorkflow) {
                item { VisitWorkflowIndicator(readOnly, workflowReady, status, photoAccepted, workAccepted, visitStep, workflowProgressSaving, detailLoading, photoBytes, workNote) }
            }
            if (visitWorkflow) {
                // Step 0 shows stages 1 and 7, step 5 shows stages 2 and 8.
                val stageSurveys = serviceSurveys.filter { if (readVisitStep(visitStep) == 0) surveyStage(it) in listOf(1L, 7L) else if (readVisitStep(visitStep) == 5) surveyStage(it) in listOf(2L, 8L) else false }
                // Any step other than 0 or 5 makes the filter reject every survey. For example, at
                // step 3 this list is empty even when serviceSurveys has entries, so no survey
                // card is added.
                if (stageSurveys.isNotEmpty()) {
                    item { PreVisitServiceSurveys(stageSurveys, answeredSurveyIds, selectedServiceSurvey, busy, finishing) }
                }
            }
            // Feedback always shows outside the workflow, but in workflow mode only at step 4. A
            // null feedback adds no row.
            if (!visitWorkflow || readVisitStep(visitStep) == 4) readFeedback(feedback)?.let { item { FeedbackView(it) } }
            // The cache banner, attendance notice, error card, watch control and deletion control
            // are not tied to any visit step, so they appear in every step. The error card shows
            // whatever message the onError callbacks further down last stored.
            readCachedAt(cachedAt)?.let { saved -> item { StaleBanner(saved) } }
            if (dayReadOnly) item { AttendanceNotice(clockIn = false) }
            readError(error)?.let { message -> item { AppCard { AppMessage(message, error = true) } } }
            item { NotificationWatchControl(NotificationSubject.ServiceTicket, id, permissions, refresh) }
            // The deletion control gets hasPendingWork as offlinePending and shares the busy state
            // with the rest of the screen.
            if (allowDeletion) {
                item {
                    DeleteTicketControl(
                        confirming = showingDeletion,
                        offlinePending = hasPendingWork,
                        busy = busy,
                        deleted = deleted,
                    )
                }
            }
            // The corrective-record button needs the non-workflow mode, an editable ticket, a
            // status other than 5, a loaded ticket, and both the Create and ViewAll permissions.
            // Clicking it only sets showingCorrection; whatever reads that state does the rest.
            if (!visitWorkflow && !readOnly && status != 5 && ticket != null && "Service.Tickets.Create" in permissions && "Service.Tickets.ViewAll" in permissions) item {
                ServiceRecordButton(
                    title = "Düzeltici servis kaydı aç",
                    subtitle = "Arızası devam eden teslim ticketı için yeni servis başvurusu aç",
                    enabled = !hasPendingWork && !busy.value,
                    onClick = { showingCorrection.value = true },
                )
            }
            // Either visit permission is enough to show this button. readOnly only disables it and
            // does not hide it, unlike the corrective-record button above.
            if (!visitWorkflow && ("Service.Visits.ManageOwn" in permissions || "Service.Visits.CloseBranch" in permissions)) item {
                ServiceRecordButton(
                    title = "Servis ziyaretleri",
                    subtitle = "Çok personel servis ziyareti başlat ve süreçleri yönet",
                    enabled = !hasPendingWork && !readOnly && !busy.value,
                    onClick = { showingVisits.value = true },
                )
            }
            // Ticket info belongs to step 0. The completion card also needs a non-null
            // workflowVisit and the ManageOwn permission, and it is added only in workflow mode.
            if (!visitWorkflow || readVisitStep(visitStep) == 0) {
                ticket?.let { ticketInfo ->
                    item { TicketInfo(visitWorkflow, ticketInfo, deleted, status, permissions) }
                }
                if (visitWorkflow && readWorkflowVisit(workflowVisit) != null && "Service.Visits.ManageOwn" in permissions) {
                    item {
                        VisitCompletionCard(
                            endingVisitMode,
                            workflowReady,
                            workflowVisit,
                            photoBytes,
                            workNote,
                            signatureStrokes,
                        )
                    }
                }
            }
            // At step 5 this card is added in addition to any stage 2 or 8 surveys picked by the
            // filter near the top, so both can appear together.
            if (visitWorkflow && readVisitStep(visitStep) == 5) {
                item {
                    PostVisitServiceSurveys(
                        id,
                        refresh,
                    )
                }
            }
            // The work-record section belongs to step 2. Its editing controls also need an
            // editable ticket, a status of 2 or 3 and the ChangeStatus permission, and the divider
            // separates them from the list of existing records.
            if (!visitWorkflow || readVisitStep(visitStep) == 2) {
                item { SectionTitle("Yapılan işler") }
                if (!readOnly) {
                    if (status in 2..3 && "Service.Tickets.ChangeStatus" in permissions) {
                        item { ServiceWorkNoteCard(workValidation, workNote, hasPendingWork, busy) }
                        item {
                            ServiceWorkSubmitButton(
                                hasPendingWork, scope, workNote, workValidation, busy, id, workOperation,
                                printContext, detail, error, refresh,
                            )
                        }
                        item { HorizontalDivider() }
                    }
                }
                // The empty-state card and the item list are mutually exclusive, because an empty
                // workRows list adds zero keyed items.
                if (workRows.isEmpty()) item {
                    AppCard { AppMessage("Bu servis ticketı için henüz işçilik veya operasyon kaydı yok.") }
                }
                // Lazy list keys must be unique across the whole column. These rows use the bare
                // int id, while the other lists prefix their keys with commerce_, photo_,
                // signature_ or history_, so they cannot collide. The duration rows further down
                // reuse the same bare keys, but they are added only in workflow mode at step 4,
                // while this block runs at step 2 in that mode.
                items(
                    count = workRows.size,
                    key = { index -> int(workRows[index], "id") },
                ) { index ->
                    ServiceWorkItem(workRows[index])
                }
            }
            if (!visitWorkflow && !readOnly) {
                // Assignment is offered only outside the workflow, on an editable ticket, with
                // status 1 or 2 and the Assign permission.
                if (status in 1..2 && "Service.Tickets.Assign" in permissions) {
                    // A selected assignee that is missing from the downloaded personnel list is unavailable.
                    val unavailable = readAssignee(assignee) != 0L && readPersonnel(personnel).none { long(it, "id") == readAssignee(assignee) }
                    item {
                        AppCard {
                            SectionTitle("Atama ve paylaşım")
                            PersonnelDropdown(
                                readAssignee(assignee),
                                readPersonnel(personnel),
                                { assignmentValidation.value = 0; assignee.value = it },
                                unavailable,
                                assignmentValidation,
                                !busy.value,
                            )
                        }
                    }
                    item {
                        // The note edits assignmentNote directly. It is disabled while offline
                        // work is pending or another action is busy.
                        ServiceDraftField("Atama veya sevk notu", assignmentNote.value, !hasPendingWork && !busy.value) {
                            assignmentNote.value = it
                        }
                    }
                    item {
                        AssignmentSubmitButton(
                            hasPendingWork, unavailable, assignmentOperation, scope, assignmentValidation, busy,
                            detail, assignmentNote, assignee, id, refresh, error,
                        )
                    }
                }
            }
            // Status change needs at least one option and the ChangeStatus permission. readOnly
            // does not gate this block.
            if (!visitWorkflow && options.isNotEmpty() && "Service.Tickets.ChangeStatus" in permissions) {
                // The current target is unavailable when no option's id matches it. For example,
                // target 0 with options 2 and 3 gives true, and the dropdown is told to allow that
                // unavailable selection.
                val unavailableStatus = options.none { it.first == readTarget(target) }
                // Finish evidence is required only for the move from status 4 to target 3. Every
                // other pair gives false.
                val requiresFinishEvidence = status == 4 && readTarget(target) == 3
                item {
                    ValidatedDropdown(
                        label = "Sonraki durum",
                        options = options,
                        selectedId = readTarget(target),
                        enabled = !busy.value,
                        validationVersion = statusValidation,
                        onSelected = { target.value = it },
                        allowUnavailableSelection = unavailableStatus,
                    )
                }
                item {
                    StatusNoteField(requiresFinishEvidence, statusValidation, note, unavailableStatus, busy, hasPendingWork)
                }
                item {
                    StatusSubmitButton(
                        hasPendingWork, unavailableStatus, requiresFinishEvidence, operation, scope, note,
                        statusValidation, busy, detail, target, id, refresh, error,
                    )
                }
            }
            // Recovery is offered whenever the recoverable count is above zero, whatever the
            // workflow step.
            if (readRecoverableMedia(recoverableMedia) > 0) {
                item { RecoverMediaButton(scope, busy, mediaStore, detailScope, id, refresh, error) }
            }
            // Pending uploads are listed in every step and mode. Each is keyed by its
            // clientUploadId and shares busy, error, refresh and discardMedia with the rest of the
            // screen.
            val pendingRows = readPendingMedia(pendingMedia)
            items(
                count = pendingRows.size,
                key = { index -> pendingRows[index].clientUploadId },
            ) { index ->
                PendingServiceMediaItem(
                    pendingRows[index], permissions, dayReadOnly, scope, busy, mediaStore, refresh, error, discardMedia,
                )
            }
            // The products card shows at steps 3 and 4. The commerce rows and the order card below
            // it show only at step 3.
            if (!visitWorkflow || readVisitStep(visitStep) == 3 || readVisitStep(visitStep) == 4) {
                item { ServiceProductsCard(serviceProducts, productsError) }
            }
            if (!visitWorkflow || readVisitStep(visitStep) == 3) {
                val commerceRows = readCommerce(commerce)
                items(
                    count = commerceRows.size,
                    key = { index -> "commerce_${long(commerceRows[index], "id")}" },
                ) { index ->
                    ServiceCommercePlanningCard(commerceRows[index], commerceSelection)
                }
                // The order card needs an editable ticket, the ChangeStatus permission and a
                // status from 1 to 3. It also receives visitStep and advanceReady, so it can take
                // part in workflow step changes.
                if (!readOnly && "Service.Tickets.ChangeStatus" in permissions && status in 1..3) {
                    item {
                        ServiceProductServiceOrderCard(
                            creatingServiceOrder, productOrderSaved, hasPendingWork, id, ticket, refresh, busy,
                            visitWorkflow, visitStep, advanceReady,
                        )
                    }
                }
            }
            // The photo and signature evidence section belongs to step 1.
            if (!visitWorkflow || readVisitStep(visitStep) == 1) {
                item { SectionTitle("Fotoğraf ve imza") }
                if (!readOnly) {
                    if (status in 2..3 && "Service.Tickets.ChangeStatus" in permissions) {
                        // Field photos (every kind except 4) are limited to 10 per ticket.
                        val fieldPhotoCount = photos.count { int(it, "kind") != 4 }
                        // Once ten field photos exist, the capture, preview, caption and picker
                        // rows all disappear, but the photo list below still shows. For example,
                        // nine field photos plus three of kind 4 count as 9, so the controls
                        // remain.
                        if (fieldPhotoCount < 10) {
                            item {
                                // The evidence control gets both the photo drafts and the
                                // signature drafts. A successful save increments refresh, and a
                                // failure writes into error, which the error card near the top
                                // then shows.
                                ServiceFieldEvidence(
                                    disabledForOperation = hasPendingWork,
                                    operation = photoOperation,
                                    scope = scope,
                                    busy = busy,
                                    detail = detail,
                                    kind = photoKind,
                                    caption = photoCaption,
                                    bytes = photoBytes,
                                    scopeContext = detailScope,
                                    mediaStore = mediaStore,
                                    ticketId = id,
                                    signerName = signatureName,
                                    strokes = signatureStrokes,
                                    currentStroke = signatureCurrent,
                                    confirmed = signatureConfirmed,
                                    preview = photoPreview,
                                    onSaved = { refresh.value += 1 },
                                    onError = { error.value = it },
                                )
                            }
                            item {
                                // The camera controls share printContext and the camera launchers
                                // with the photo rows. They report progress through onBusy, which
                                // writes the shared busy flag.
                                ServiceCameraCaptureControls(
                                    disabledForOperation = hasPendingWork,
                                    context = printContext,
                                    cameraPermission = cameraPermission,
                                    photoCamera = photoCamera,
                                    cameraFileName = cameraFileName,
                                    onError = { error.value = it },
                                    onBusy = { busy.value = it },
                                )
                            }
                            // The preview bitmap and the raw bytes are checked separately, so the
                            // preview row and the action row can each appear without the other.
                            readPhotoPreview(photoPreview)?.let { preview -> item { SelectedImagePreview(preview) } }
                            if (readPhotoBytes(photoBytes) != null) {
                                item { SelectedPhotoActions(photoBytes, photoPreview, photoCaption, hasPendingWork, busy) }
                            }
                            item {
                                ServiceDraftField(
                                    label = "Fotoğraf açıklaması",
                                    value = photoCaption.value,
                                    enabled = !busy.value && !hasPendingWork,
                                    onValueChange = { photoCaption.value = it },
                                    singleLine = true,
                                )
                            }
                            item { ServicePhotoPicker(photoBytes) }
                        }
                    }
                }
                // This check uses the whole photos list, while the list below drops kind 4 rows.
                if (photos.isEmpty()) item {
                    AppCard { AppMessage("Bu servis ticketı için fotoğraf, imza veya teslim kaydı yok.") }
                }
                // Kind 4 rows are filtered out here, in the same way as the ten-photo count above.
                val fieldPhotos = photos.filter { int(it, "kind") != 4 }
                items(
                    count = fieldPhotos.size,
                    key = { index -> "photo_${long(fieldPhotos[index], "id")}" },
                ) { index ->
                    ServicePhotoItem(
                        fieldPhotos[index], readOnly, status, permissions, hasPendingWork, photoImages, scope, busy,
                        withdrawalOperations, id, printContext, cameraPermission, detail, refresh, photoCamera,
                        cameraFileName, error,
                    )
                }
            }
            // The completion section belongs to step 4. The per-row durations are added only in
            // workflow mode.
            if (!visitWorkflow || readVisitStep(visitStep) == 4) {
                if (visitWorkflow) {
                    item { SectionTitle("Çalışılan süre") }
                    items(
                        count = workRows.size,
                        key = { index -> int(workRows[index], "id") },
                    ) { index ->
                        ServiceDurationItem(workRows[index])
                    }
                }
                item { SectionTitle("Arıza tespiti, onarım ve sonuç") }
                item { SectionTitle("İşi tamamlayanlar") }
                // Adding a signature needs an editable ticket, status 3, at least one work row,
                // the ChangeStatus permission and fewer than three existing signatures. With three
                // signatures these controls are hidden.
                if (!readOnly && status == 3 && workRows.isNotEmpty() && "Service.Tickets.ChangeStatus" in permissions && signatures.size < 3) {
                    item {
                        AppCard {
                            SectionTitle("Dijital imza ekle")
                            ServiceDraftField("İmzacı", signatureName.value, !busy.value && !hasPendingWork && !finishing.value) {
                                // Changing the signer name clears the confirmation, so an accepted
                                // drawing has to be accepted again for the new name.
                                signatureName.value = it
                                signatureConfirmed.value = false
                            }
                        }
                    }
                    item {
                        AppCard {
                            SignaturePad(signatureStrokes, signatureCurrent, signatureConfirmed, !busy.value && !finishing.value)
                            MutedText("En az yeterli imza çizilip onaylandıktan sonra imzacı olarak eklenebilir.")
                        }
                    }
                    item {
                        // The reset clears the finished strokes, the stroke being drawn and the
                        // confirmation together. It is enabled only when at least one of them
                        // holds something.
                        OutlinedButton(
                            onClick = {
                                signatureStrokes.value = emptyList()
                                signatureCurrent.value = emptyList()
                                signatureConfirmed.value = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = (signatureStrokes.value.isNotEmpty() || signatureCurrent.value.isNotEmpty() || signatureConfirmed.value) && !busy.value && !hasPendingWork && !finishing.value,
                            shape = RoundedCornerShape(18.dp),
                        ) {
                            Text("İmzayı sıfırla")
                        }
                    }
                    item {
                        // Accepting needs no confirmation yet and no stroke still being drawn,
                        // meaning signatureCurrent is empty. It also needs no busy, pending or
                        // finishing state.
                        Button(
                            onClick = {
                                signatureConfirmed.value = true
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !signatureConfirmed.value && signatureCurrent.value.isEmpty() && !busy.value && !hasPendingWork && !finishing.value,
                            shape = RoundedCornerShape(18.dp),
                        ) { Text("Çiziliş imzayı kabul et") }
                    }
                    // In workflow mode no finish control is added here. Outside it, the finish
                    // controls take the photo drafts as well as the signature drafts and report
                    // finishing through onFinishingChange.
                    if (!visitWorkflow) {
                        item {
                            ServiceTicketFinishControls(
                                disabledForOperation = hasPendingWork,
                                operation = signatureOperation,
                                scope = scope,
                                busy = busy,
                                detail = detail,
                                signatureName = signatureName,
                                confirmed = signatureConfirmed,
                                strokes = signatureStrokes,
                                scopeContext = detailScope,
                                mediaStore = mediaStore,
                                ticketId = id,
                                currentStroke = signatureCurrent,
                                photoBytes = photoBytes,
                                preview = photoPreview,
                                caption = photoCaption,
                                onSaved = { refresh.value += 1 },
                                onError = { error.value = it },
                                onFinishingChange = { finishing.value = it },
                            )
                        }
                    }
                }
                // The message is chosen in order: a pending draft wins first, then status 3 with
                // work rows, then status below 3 or no work rows, and otherwise the fallback. For
                // example, status 4 with work rows and no draft reaches the last message.
                if (signatures.isEmpty()) item {
                    AppCard {
                        AppMessage(
                            if (signatureDraftPresent) "Tamamlama öncesi servis paylaşımı gönderim bekliyor; imzalayanlar sunucu kaydı göründüğünde tamamlanacak."
                            else if (status == 3 && workRows.isNotEmpty()) "Servis için imzacı henüz eklenmedi."
                            else if (status < 3 || workRows.isEmpty()) "Teslim imzası, işi tamamlayan personeli eklemeden önce gereklidir."
                            else "Yetkili işlem imza beklemiyor; önceki imza kaydı gösterilmektedir."
                        )
                    }
                }
                // Signature rows share the photoImages map with the photo rows.
                items(
                    count = signatures.size,
                    key = { index -> "signature_${long(signatures[index], "id")}" },
                ) { index ->
                    ServiceSignatureItem(signatures[index], photoImages)
                }
            }
            // The history belongs to step 0. The toggle shows in both modes, but outside the
            // workflow the list is filled whether or not it is expanded.
            if (!visitWorkflow || readVisitStep(visitStep) == 0) {
                item { HistoryToggle(historyExpanded) }
                // In the visit workflow the history stays hidden until it is expanded.
                val history = (if (readHistoryExpanded(historyExpanded) || !visitWorkflow) readDetail(detail)?.array("history") else null) ?: emptyList()

                // When detail is null or the array call yields null, the elvis gives an empty list
                // and no history rows are added.
                items(
                    count = history.size,
                    key = { index -> "history_${long(history[index], "id")}" },
                ) { index ->
                    ServiceHistoryItem(history[index])
                }
            }
        }
    }
}

/**
 * Each reader returns state.value unchanged. Inside invoke they only give a name to the state
 * being checked.
 */
private fun readVisitStep(state: MutableState<Int>): Int = state.value

private fun readFeedback(state: MutableState<JsonObject?>): JsonObject? = state.value

private fun readCachedAt(state: MutableState<Long?>): Long? = state.value

private fun readError(state: MutableState<String?>): String? = state.value

private fun readAssignee(state: MutableState<Long>): Long = state.value

private fun readPersonnel(state: MutableState<List<JsonObject>>): List<JsonObject> = state.value

private fun readWorkflowVisit(state: MutableState<JsonObject?>): JsonObject? = state.value

private fun readTarget(state: MutableState<Int>): Int = state.value

private fun readRecoverableMedia(state: MutableState<Int>): Int = state.value

private fun readPendingMedia(state: MutableState<List<PendingServiceMedia>>): List<PendingServiceMedia> = state.value

private fun readCommerce(state: MutableState<List<JsonObject>>): List<JsonObject> = state.value

private fun readPhotoPreview(state: MutableState<Bitmap?>): Bitmap? = state.value

/**
 * Unlike the other readers this one is internal, so other files in the module can call it.
 */
internal fun readPhotoBytes(state: MutableState<ByteArray?>): ByteArray? = state.value

private fun readHistoryExpanded(state: MutableState<Boolean>): Boolean = state.value

/**
 * Returns the whole detail object, which the history block reads its history array from.
 */
private fun readDetail(state: MutableState<JsonObject?>): JsonObject? = state.value
