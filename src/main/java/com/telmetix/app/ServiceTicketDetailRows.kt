/*
 * Builds the Compose rows of the service ticket detail list from the screen's MutableState
 * holders. Each row either draws its own card or builds a row object from the states and invokes
 * it at once on the LazyItemScope or card scope it gets. Submit buttons check their input first
 * and, when it is missing, only raise a validation counter that the matching field reads to show
 * its message. Otherwise a button sets busy, launches the server call in the caller's scope, and
 * on success bumps refresh so the screen reloads. ReportingState turns state writes into callbacks
 * for rows that report through lambdas, and the photo picker takes its preview, busy and error
 * states from LocalPhotoPreview, which the screen provides around the list.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.telmetix.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * The rows ServiceTicketDetailLazyContent calls, over the ticket detail's own pieces (the step bar
 * ServiceTicketStepsItem, the status field, note and save, the photo and camera buttons, the signature
 * pad and save, the work submit), with the survey, work, assignment and history rows written from its calls.
 */

/** The subjects a notification can be about. */
enum class NotificationSubject { ServiceTicket }

/**
 * Plain text, drawn in the theme's error colour when error is set and in Muted otherwise.
 */
@Composable
fun AppMessage(text: String, error: Boolean = false) = Text(text, color = if (error) MaterialTheme.colorScheme.error else Muted)

/**
 * The step bar item gets the visitStep state unchanged, so any step it writes is the same step the
 * screen's bottom bar and its progress saving read.
 */
@Composable
internal fun LazyItemScope.VisitWorkflowIndicator(
    readOnly: Boolean, workflowReady: Boolean, status: Int, photoAccepted: Boolean, workAccepted: Boolean, visitStep: MutableState<Int>,
    workflowProgressSaving: MutableState<Boolean>, detailLoading: MutableState<Boolean>, photoBytes: MutableState<ByteArray?>, workNote: MutableState<String>,
) = with(ServiceTicketStepsItem(readOnly, workflowReady, status, photoAccepted, workAccepted, visitStep, workflowProgressSaving, detailLoading, photoBytes, workNote)) { invoke() }

/** The visit's surveys of this step; a tap opens one's answer form (the screen shows it). */
@Composable
internal fun PreVisitServiceSurveys(surveys: List<JsonObject>, answered: List<Long>, selected: MutableState<JsonObject?>, busy: MutableState<Boolean>, finishing: MutableState<Boolean>) = AppCard {
    // A survey card whose buttons, one per survey in list order, only write the selected state;
    // the screen sees a non-null selection and shows that survey's answer form in place of the
    // detail.
    SectionTitle("Ziyaret anketleri")
    // An empty list leaves the card with its title alone.
    surveys.forEach { survey ->
        val done = long(survey, "id") in answered
        // A done survey stays disabled, and so does every button while busy or finishing, so an
        // answered survey cannot be opened again from here.
        KobiOutlinedButton(SurveyOpenAction(survey, selected), Modifier.fillMaxWidth(), enabled = !done && !busy.value && !finishing.value) {
            // The required flag is read from the survey's target object; a missing or non-object
            // target becomes an empty JsonObject, so bool is asked about a key that is absent.
            SurveyButtonContent(survey, done, bool(survey.get("target")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject(), "required"))(this)
        }
    }
}

/** The step's output: the ticket's service form to print or share. */
@Composable
internal fun PostVisitServiceSurveys(id: Long, refresh: MutableState<Int>) = ServiceOutputPanel(id, refreshKey = refresh.value)

/**
 * The customer's review card; the screen fills feedback only when the ticket object carries a
 * rating key.
 */
@Composable
internal fun FeedbackView(feedback: JsonObject) = AppCard {
    SectionTitle("Müşteri değerlendirmesi")
    // The score is shown out of five, as "Puan: 4 / 5" for a rating of 4.
    Text("Puan: ${int(feedback, "rating")} / 5")
    // The comment line is drawn only when feedbackComment is present.
    nullableText(feedback, "feedbackComment")?.let { Text(it) }
}

/**
 * Hands the saved time to the offline notice row and invokes it in this item scope.
 */
@Composable
internal fun LazyItemScope.StaleBanner(saved: Long) = ServiceTicketsOfflineNotice(saved)(this)

/**
 * With clockIn the started message is plain text; without it the notice that records can only be
 * viewed is drawn in the error colour.
 */
@Composable
internal fun AttendanceNotice(clockIn: Boolean) =
    AppCard { AppMessage(if (clockIn) "Mesai başlatıldı." else "Saha günü açık değil; servis kayıtları yalnızca görüntülenir.", error = !clockIn) }

/** A ticket's pushes reach the phone only with the notification permission; asks for it where it is missing. */
@Composable
internal fun NotificationWatchControl(subject: NotificationSubject, id: Long, permissions: Set<String>, refresh: MutableState<Int>) {
    // Used only for the permission check against POST_NOTIFICATIONS.
    val context = LocalContext.current
    // Whatever the user answers, refresh is bumped, which recomposes the screen and reruns its
    // load, so the check below runs again and the button goes away after a grant.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { refresh.value += 1 }
    // Below API 33 there is no runtime notification permission, so nothing is drawn; from 33 on
    // the button shows only while the permission is not granted.
    if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return
    KobiTextButton({ ask.launch(Manifest.permission.POST_NOTIFICATIONS) }) { Text("Bu fişin bildirimlerini al") }
}

/**
 * The button only opens the confirmation through confirming; it stays off while busy or while an
 * offline change of the ticket is pending.
 */
@Composable
internal fun DeleteTicketControl(confirming: MutableState<Boolean>, offlinePending: Boolean, busy: MutableState<Boolean>, deleted: Boolean) =
    KobiButton({ confirming.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !offlinePending) {
        // A deleted ticket offers to take it back, any other to move it to the deleted ones.
        Text(if (deleted) "Fişi geri al" else "Silinenlere taşı")
    }

/**
 * A full-width outlined button with a muted line under it; enabled and onClick come from the
 * caller unchanged.
 */
@Composable
internal fun ServiceRecordButton(title: String, subtitle: String, enabled: Boolean, onClick: () -> Unit) = AppCard {
    KobiOutlinedButton(onClick, Modifier.fillMaxWidth(), enabled = enabled) { Text(title) }
    MutedText(subtitle)
}

/**
 * Builds the ticket summary row from the ticket object and invokes it in this item scope.
 */
@Composable
internal fun LazyItemScope.TicketInfo(visitWorkflow: Boolean, ticket: JsonObject, deleted: Boolean, status: Int, permissions: Set<String>) =
    ServiceTicketItemContent(visitWorkflow, ticket, deleted, status, permissions)(this)

/** Cancelling or rescheduling the open visit (the screen asks the reason for the mode chosen). */
@Composable
internal fun VisitCompletionCard(
    endingVisitMode: MutableState<String>, workflowReady: Boolean, workflowVisit: MutableState<JsonObject?>, photoBytes: MutableState<ByteArray?>,
    workNote: MutableState<String>, signatureStrokes: MutableState<List<List<Offset>>>,
) = AppCard {
    SectionTitle("Ziyareti sonlandır")
    MutedText("Fotoğraf, iş kaydı veya imza girilmeden ziyaret iptal edilebilir ya da ertelenebilir.")
    // endingVisitMode is the state the screen watches: once it holds a mode, the screen opens the
    // reason dialog for that mode over the detail.
    ServiceActionFlow(true, ServiceActionFlowContent(endingVisitMode, workflowReady, workflowVisit, photoBytes, workNote, signatureStrokes))
}

@Composable
internal fun ServiceWorkNoteCard(validation: MutableState<Int>, workNote: MutableState<String>, hasPendingWork: Boolean, busy: MutableState<Boolean>) {
    // The message appears only after a submit attempt has raised validation above zero and the
    // note is still blank; typing text hides it even while the counter stays raised.
    val message = if (validation.value > 0 && workNote.value.isBlank()) "Yapılan işi açıklayın." else null
    // The counter is handed on only while there is a message, otherwise null.
    MobileFormField(message, validation.value.takeIf { message != null }) {
        // Input is cut to 2000 characters, and the field locks while busy or while work for this
        // ticket waits in the device outbox.
        OutlinedTextField(workNote.value, { workNote.value = it.take(2000) }, Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork, label = { Text("Yapılan iş") }, minLines = 2)
    }
}

@Composable
internal fun ServiceWorkSubmitButton(
    hasPendingWork: Boolean, scope: CoroutineScope, workNote: MutableState<String>, validation: MutableState<Int>, busy: MutableState<Boolean>, id: Long,
    workOperation: String, context: Context, detail: MutableState<JsonObject?>, error: MutableState<String?>, refresh: MutableState<Int>,
) = KobiOutlinedButton({
    // A blank note only raises the counter, for example from 0 to 1, which makes the note card
    // show its message; no request goes out.
    if (workNote.value.isBlank()) validation.value += 1
    else {
        // Reset before sending, so the note card shows no message during or after a valid submit.
        validation.value = 0
        // busy is set before the launch, so the button is disabled at once and a second tap cannot
        // start a second send.
        busy.value = true
        error.value = null
        // submitServiceWork is handed busy, error, refresh and the note state, and the operation
        // id the screen keeps per ticket version.
        scope.launch { submitServiceWork(id, workOperation, context, detail, workNote, error, busy, refresh) }
    }
}, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork) { Text("İş kaydını gönder") }

@Composable
internal fun ServiceWorkItem(row: JsonObject) = AppCard {
    // One work note: its text, then its creation time formatted by formatBranchLocationTime.
    Text(text(row, "note"))
    MutedText(formatBranchLocationTime(text(row, "createdAtUtc")))
}

@Composable
internal fun ServiceDurationItem(row: JsonObject) = AppCard {
    Text(text(row, "note"))
    // When durationMinutes is present it replaces the time, shown as "45 dk" for 45; otherwise the
    // creation time is shown.
    MutedText(nullableText(row, "durationMinutes")?.let { "$it dk" } ?: formatBranchLocationTime(text(row, "createdAtUtc")))
}

@Composable
internal fun PersonnelDropdown(selected: Long, personnel: List<JsonObject>, onSelected: (Long) -> Unit, unavailable: Boolean, validation: MutableState<Int>, enabled: Boolean) {
    // The message shows after a submit attempt when nobody is chosen (0) or the chosen person is
    // marked unavailable.
    val message = if (validation.value > 0 && (selected == 0L || unavailable)) "Listedeki bir personeli seçin." else null
    // As in the work note field, the counter is passed on only while a message shows.
    MobileFormField(message, validation.value.takeIf { message != null }) {
        // Options pair each person's id with name or fullName; ids are carried as Int in the
        // picker and widened back to Long for onSelected, and a pick while disabled is dropped.
        SimplePicker(requiredLabel("Personel"), personnel.map { int(it, "id") to firstText(it, "name", "fullName") }, selected.toInt()) { if (enabled) onSelected(it.toLong()) }
    }
}

/**
 * Each edit is cut to 2000 characters before onValueChange sees it; a single-line field gets one
 * minimum line, any other two.
 */
@Composable
internal fun ServiceDraftField(label: String, value: String, enabled: Boolean, singleLine: Boolean = false, onValueChange: (String) -> Unit) =
    OutlinedTextField(value, { onValueChange(it.take(2000)) }, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(label) }, singleLine = singleLine, minLines = if (singleLine) 1 else 2)

@Composable
internal fun AssignmentSubmitButton(
    hasPendingWork: Boolean, unavailable: Boolean, operation: String, scope: CoroutineScope, validation: MutableState<Int>, busy: MutableState<Boolean>,
    detail: MutableState<JsonObject?>, note: MutableState<String>, assignee: MutableState<Long>, id: Long, refresh: MutableState<Int>, error: MutableState<String?>,
) = KobiButton({
    // No choice (0) or an unavailable one only raises the counter, which the personnel dropdown
    // reads to show its message.
    if (assignee.value == 0L || unavailable) validation.value += 1
    else {
        // Cleared before sending so the dropdown drops its message.
        validation.value = 0
        busy.value = true
        // The body carries the loaded rowVersion and the operation id the screen keeps for this
        // ticket version, so a retry after a failure sends the same operationId; the note is
        // trimmed.
        val body = mapOf("rowVersion" to detail.value?.text("rowVersion"), "operationId" to operation, "personnelId" to assignee.value, "note" to note.value.trim())
        scope.launch {
            // requireServiceChanges runs inside runCatching before the request, so anything it
            // throws lands in onFailure the same way a failed request does.
            runCatching { requireServiceChanges(); ApiProvider.api.assignServiceTicket(id, body) }
                .onSuccess { note.value = ""; refresh.value += 1 }
                .onFailure { error.value = it.userMessage("Atama kaydedilemedi. Aynı işlemle tekrar deneyebilirsiniz.") }
            // busy is cleared after either outcome; on success the note is emptied and refresh
            // bumped, and if the reload brings a new rowVersion the screen makes new operation
            // ids.
            busy.value = false
        }
    }
}, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork) { Text("Atamayı kaydet") }

@Composable
internal fun LazyItemScope.ValidatedDropdown(
    label: String, options: List<Pair<Int, String>>, selectedId: Int, enabled: Boolean, validationVersion: MutableState<Int>,
    onSelected: (Int) -> Unit, allowUnavailableSelection: Boolean,
) {
    // The message is set only when validation has run and allowUnavailableSelection is true.
    val message = if (validationVersion.value > 0 && allowUnavailableSelection) "Yeni durumu seçin." else null
    MobileFormField(message, validationVersion.value.takeIf { message != null }) {
        // A pick while disabled is dropped.
        SimplePicker(requiredLabel(label), options, selectedId) { if (enabled) onSelected(it) }
    }
}

@Composable
internal fun LazyItemScope.StatusNoteField(requiresNote: Boolean, validation: MutableState<Int>, note: MutableState<String>, invalidStatus: Boolean, busy: MutableState<Boolean>, hasPendingWork: Boolean) {
    // The note row is composed only when the chosen status needs a note; otherwise this item draws
    // nothing.
    if (requiresNote) ServiceTicketValidationItem(requiresNote, validation, note, invalidStatus, busy, hasPendingWork)(this)
}

/**
 * Passes every state to the save-status button row and invokes it in this item scope.
 */
@Composable
internal fun LazyItemScope.StatusSubmitButton(
    hasPendingWork: Boolean, invalidStatus: Boolean, requiresNote: Boolean, operation: String, scope: CoroutineScope, note: MutableState<String>, validation: MutableState<Int>,
    busy: MutableState<Boolean>, detail: MutableState<JsonObject?>, target: MutableState<Int>, id: Long, refresh: MutableState<Int>, error: MutableState<String?>,
) = SaveStatusButtonItem(hasPendingWork, invalidStatus, requiresNote, operation, scope, note, validation, busy, detail, target, id, refresh, error)(this)

/**
 * A full-width Card whose body comes from ServiceMediaCardContent, invoked in the card's column
 * scope; discardMedia is the state the screen's media effect watches to remove an entry.
 */
@Composable
internal fun PendingServiceMediaItem(
    entry: PendingServiceMedia, permissions: Set<String>, dayReadOnly: Boolean, scope: CoroutineScope, busy: MutableState<Boolean>, mediaStore: ServiceMediaOutbox?,
    refresh: MutableState<Int>, error: MutableState<String?>, discardMedia: MutableState<PendingServiceMedia?>,
) = Card(Modifier.fillMaxWidth()) { ServiceMediaCardContent(entry, permissions, dayReadOnly, scope, busy, mediaStore, refresh, error, discardMedia)(this) }

/** A pending file's upload key is its operation. */
internal val PendingServiceMedia.clientUploadId: String get() = operationId

/** Files of the ticket left on the device after a damaged outbox index are put back to be sent. */
@Composable
internal fun RecoverMediaButton(scope: CoroutineScope, busy: MutableState<Boolean>, mediaStore: ServiceMediaOutbox, owner: MobileSessionScope, id: Long, refresh: MutableState<Int>, error: MutableState<String?>) =
    KobiOutlinedButton({
        // recover is called directly in the click handler with the partition built from the
        // current base URL and the given owner; success bumps refresh so the screen recounts
        // recoverable files, and a failure shows the exception's own message.
        runCatching { mediaStore.recover(ServiceWorkOutbox.partition(ApiProvider.baseURL, owner), id) }
            .onSuccess { refresh.value += 1 }.onFailure { error.value = it.message }
    }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text("Bekleyen dosyaları kurtar") }

@Composable
internal fun ServiceProductsCard(products: MutableState<List<JsonObject>>, error: MutableState<String>) = Column {
    SectionTitle("Ürünler")
    // A blank error string is passed on as null, so the summary gets no error to show.
    ServiceProductSummary(products.value, error.value.ifBlank { null })
}

/** A stored sales order or offer planned for the ticket; a tap selects it. */
@Composable
internal fun ServiceCommercePlanningCard(row: JsonObject, selection: MutableState<Pair<String, Long>?>) = AppCard {
    // The title is what firstText returns for the number, code and name keys.
    Text(firstText(row, "number", "code", "name"))
    // A tap replaces any earlier selection with the pair of this row's kind and id.
    KobiTextButton({ selection.value = text(row, "kind") to long(row, "id") }) { Text("Seç") }
}

/** The parts order of the ticket (ServiceProductsInlineEditor); in the visit, a saved order opens the next step. */
@Composable
internal fun ServiceProductServiceOrderCard(
    creating: MutableState<Boolean>, saved: MutableState<Boolean>, hasPendingWork: Boolean, id: Long, ticket: JsonObject?, refresh: MutableState<Int>,
    busy: MutableState<Boolean>, visitWorkflow: Boolean, visitStep: MutableState<Int>, advanceReady: Boolean,
) = ServiceProductsInlineEditor(id, ticket?.long("customerId") ?: 0L, !busy.value && !hasPendingWork) {
    // Runs when the editor reports a saved order; the editor is enabled only while not busy and
    // with no pending work, and a missing ticket passes customer id 0.
    saved.value = true
    // Reloads the detail so the new order shows among the products.
    refresh.value += 1
    // Only inside the visit workflow and with advanceReady does a save move the step to 4, the
    // step where the bottom bar offers the move to the output.
    if (visitWorkflow && advanceReady) visitStep.value = 4
}

@Composable
internal fun LazyItemScope.ServiceFieldEvidence(
    disabledForOperation: Boolean, operation: String, scope: CoroutineScope, busy: MutableState<Boolean>, detail: MutableState<JsonObject?>, kind: MutableState<Int>,
    caption: MutableState<String>, bytes: MutableState<ByteArray?>, scopeContext: MobileSessionScope, mediaStore: ServiceMediaOutbox, ticketId: Long,
    signerName: MutableState<String>, strokes: MutableState<List<List<Offset>>>, currentStroke: MutableState<List<Offset>>, confirmed: MutableState<Boolean>,
    preview: MutableState<Bitmap?>, onSaved: () -> Unit, onError: (String) -> Unit,
) {
    // The rows below write refresh and error as states; these wrappers turn each write into a
    // callback, so any write to refresh calls onSaved and each non-null error calls onError.
    val refresh = ReportingState(0) { onSaved() }
    val error = ReportingState<String?>(null) { it?.let(onError) }
    Column {
        // Both rows are invoked with the outer LazyItemScope, not with the Column's scope.
        ServiceTicketPhotoText(bytes)(this@ServiceFieldEvidence)
        ServiceTicketPhotoButtonItem(disabledForOperation, operation, scope, busy, detail, kind, caption, bytes, scopeContext, mediaStore, ticketId, signerName, strokes, currentStroke, confirmed, preview, refresh, error)(this@ServiceFieldEvidence)
    }
}

/**
 * The camera row's error and busy writes reach the caller through ReportingState; a null error is
 * not reported, and every busy write is.
 */
@Composable
internal fun LazyItemScope.ServiceCameraCaptureControls(
    disabledForOperation: Boolean, context: Context, cameraPermission: ManagedActivityResultLauncher<String, Boolean>, photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraFileName: MutableState<String?>, onError: (String) -> Unit, onBusy: (Boolean) -> Unit,
) = ServiceTicketCameraButtonItem(disabledForOperation, context, cameraPermission, photoCamera, cameraFileName, ReportingState<String?>(null) { it?.let(onError) }, ReportingState(false, onBusy))(this)

@Composable
internal fun LazyItemScope.SelectedImagePreview(preview: Bitmap) = ServiceTicketPhotoPreviewItem(preview)(this)

/**
 * The clear button row receives the bytes, preview and caption states together.
 */
@Composable
internal fun LazyItemScope.SelectedPhotoActions(bytes: MutableState<ByteArray?>, preview: MutableState<Bitmap?>, caption: MutableState<String>, hasPendingWork: Boolean, busy: MutableState<Boolean>) =
    ServiceTicketClearPhotoButtonItem(bytes, preview, caption, hasPendingWork, busy)(this)

/** The system picker for a ticket photo; the picked image becomes the selection. */
@Composable
internal fun ServicePhotoPicker(bytes: MutableState<ByteArray?>) {
    // Captured for pickPhoto, which reads the chosen image through it.
    val context = LocalContext.current
    // Null when no PhotoPreviewStates is provided; then a picked image is ignored and the button
    // stays enabled.
    val preview = LocalPhotoPreview.current
    // Read in the screen's scope: the busy bar the read shows moves this row, which leaves the list's composition.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null && preview != null) preview.scope.launch { pickPhoto(preview.busy, bytes, preview.preview, context, uri, preview.error) }
    }
    // The system picker is asked for any image type; the button is off only while the shared busy
    // state is true.
    KobiOutlinedButton({ picker.launch("image/*") }, modifier = Modifier.fillMaxWidth(), enabled = preview?.busy?.value != true) { Text("Fotoğraf seç") }
}

/** What the photo picker writes beside the bytes: the preview, busy and error of the ticket detail, read in its scope. */
internal class PhotoPreviewStates(val preview: MutableState<Bitmap?>, val busy: MutableState<Boolean>, val error: MutableState<String?>, val scope: CoroutineScope)

/**
 * Defaults to null, so rows outside the screen's provider get no preview states; the screen
 * provides a new PhotoPreviewStates on each composition.
 */
internal val LocalPhotoPreview = androidx.compose.runtime.compositionLocalOf<PhotoPreviewStates?> { null }

@Composable
internal fun ServicePhotoItem(
    photo: JsonObject, readOnly: Boolean, status: Int, permissions: Set<String>, hasPendingWork: Boolean, photoImages: MutableState<Map<Long, Bitmap>>,
    scope: CoroutineScope, busy: MutableState<Boolean>, withdrawalOperations: Map<Long, String>, id: Long, context: Context,
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>, detail: MutableState<JsonObject?>, refresh: MutableState<Int>,
    photoCamera: ManagedActivityResultLauncher<Uri, Boolean>, cameraFileName: MutableState<String?>, error: MutableState<String?>,
) = Card(Modifier.fillMaxWidth()) {
    // The section content is built from all these states and its Content drawn inside the card.
    with(PhotoSectionContent(photo, readOnly, status, permissions, hasPendingWork, photoImages, scope, busy, withdrawalOperations, id, context, cameraPermission, detail, refresh, photoCamera, cameraFileName, error)) { Content() }
}

/** The photo row's button: the photo is withdrawn and taken again (WithdrawPhotoAction). */
internal fun changeStatusAction(
    scope: CoroutineScope, busy: MutableState<Boolean>, photo: JsonObject, withdrawalOperations: Map<Long, String>, id: Long, context: Context,
    cameraPermission: ManagedActivityResultLauncher<String, Boolean>, detail: MutableState<JsonObject?>, refresh: MutableState<Int>,
    photoCamera: ManagedActivityResultLauncher<Uri, Boolean>, cameraFileName: MutableState<String?>, error: MutableState<String?>,
) = WithdrawPhotoAction(scope, busy, photo, withdrawalOperations as MutableMap<Long, String>, id, context, cameraPermission, detail, refresh, photoCamera, cameraFileName, error)()

/**
 * Returns the current map from photo id to decoded bitmap.
 */
internal fun photoImages(state: MutableState<Map<Long, Bitmap>>): Map<Long, Bitmap> = state.value

/**
 * Forwards the stroke states and the confirmation to ServiceSignaturePad unchanged.
 */
@Composable
internal fun SignaturePad(strokes: MutableState<List<List<Offset>>>, current: MutableState<List<Offset>>, confirmed: MutableState<Boolean>, enabled: Boolean) =
    ServiceSignaturePad(strokes, current, confirmed, enabled)

@Composable
internal fun ServiceTicketFinishControls(
    disabledForOperation: Boolean, operation: String, scope: CoroutineScope, busy: MutableState<Boolean>, detail: MutableState<JsonObject?>,
    signatureName: MutableState<String>, confirmed: MutableState<Boolean>, strokes: MutableState<List<List<Offset>>>, scopeContext: MobileSessionScope,
    mediaStore: ServiceMediaOutbox, ticketId: Long, currentStroke: MutableState<List<Offset>>, photoBytes: MutableState<ByteArray?>, preview: MutableState<Bitmap?>,
    caption: MutableState<String>, onSaved: () -> Unit, onError: (String) -> Unit, onFinishingChange: (Boolean) -> Unit,
) = KobiButton({
    // The save goes through saveServiceSignature with this button's operation id and the ticket's
    // media outbox; its refresh and error are ReportingState wrappers, so a saved signature calls
    // onSaved and an error calls onError.
    saveServiceSignature(operation, scope, busy, detail, signatureName, strokes, currentStroke, confirmed, scopeContext, mediaStore, ticketId,
        ReportingState(0) { onSaved() }, ReportingState<String?>(null) { it?.let(onError) })
}, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !disabledForOperation) { Text("İmzayı kaydet") }

@Composable
internal fun ServiceSignatureItem(signature: JsonObject, photoImages: MutableState<Map<Long, Bitmap>>) = AppCard {
    Text("İmza · ${text(signature, "signerName")}")
    // The signing time is shown only when atUtc is present.
    nullableText(signature, "atUtc")?.let { MutedText(formatBranchLocationTime(it)) }
}

/**
 * Flips expanded; the label offers to hide the history while it is open and to show the ticket
 * history otherwise.
 */
@Composable
internal fun HistoryToggle(expanded: MutableState<Boolean>) =
    KobiTextButton({ expanded.value = !expanded.value }) { Text(if (expanded.value) "Geçmişi gizle" else "Fiş geçmişi") }

@Composable
internal fun ServiceHistoryItem(row: JsonObject) = AppCard {
    // The action in the small title style, the note only when present, then the time.
    Text(text(row, "action"), style = MaterialTheme.typography.titleSmall)
    nullableText(row, "note")?.let { Text(it) }
    MutedText(formatBranchLocationTime(text(row, "atUtc")))
}

/** Past the approval step: a drawn signature is saved first (it must be confirmed and named), then the output step opens. */
internal fun serviceTicketDetailAdvanceToOutput(
    scope: CoroutineScope, finishing: MutableState<Boolean>, error: MutableState<String?>, signatureDraftPresent: Boolean, signatureDraftReady: Boolean,
    mediaStore: ServiceMediaOutbox, signatureOperation: String, id: Long, detail: MutableState<JsonObject?>, signatureName: MutableState<String>,
    signatureConfirmed: MutableState<Boolean>, signatureStrokes: MutableState<List<List<Offset>>>, signatureCurrent: MutableState<List<Offset>>,
    visitStep: MutableState<Int>, refresh: MutableState<Int>,
) {
    // No strokes and no name means nothing to save, so the step goes straight to 5, the output.
    if (!signatureDraftPresent) { visitStep.value = 5; return }
    // A partial draft, such as strokes without confirmation or a name alone, stops here with a
    // message and the step does not move.
    if (!signatureDraftReady) { error.value = "En az yeterli imza çizilip onaylandıktan sonra imzacı olarak eklenebilir."; return }
    // Without a signed-in scope nothing happens and no message is set.
    val owner = ApiProvider.currentScope ?: return
    // finishing takes the busy slot, so buttons that read finishing lock during the save; the
    // ReportingState callback bumps refresh and moves to step 5 on success, and errors go straight
    // into the screen's error state.
    saveServiceSignature(signatureOperation, scope, finishing, detail, signatureName, signatureStrokes, signatureCurrent, signatureConfirmed, owner, mediaStore, id,
        ReportingState(0) { refresh.value += 1; visitStep.value = 5 }, error)
}

/** A state whose writes are handed on (a row reporting through callbacks to a piece that writes states). */
private class ReportingState<T>(initial: T, private val report: (T) -> Unit) : MutableState<T> {
    /**
     * The value is a plain field, not snapshot state, so reading it does not subscribe a
     * composable to changes.
     */
    private var held = initial
    override var value: T
        get() = held
        set(value) { held = value; report(value) }
    override fun component1(): T = value
    /**
     * The destructured setter writes through value, so it reports too.
     */
    override fun component2(): (T) -> Unit = { value = it }
}
