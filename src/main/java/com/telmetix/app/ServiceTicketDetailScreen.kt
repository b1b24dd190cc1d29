/*
 * Shows one service ticket, keeping every state of the detail here in remember blocks keyed by the
 * ticket, and by the row version for operation ids. A LaunchedEffect keyed on refresh loads the
 * ticket, the technician's open visit with its surveys, the personnel and the photos; rows change
 * the ticket by writing these states and bumping refresh, which reruns the load. Outbox revisions
 * recompute whether work or media for the ticket wait on the device. When the technician has an
 * open visit on this ticket and may manage own visits, the bottom bar walks visitStep from 0 to 5,
 * each change saved to the server, and finishes the visit at step 5. A selected survey and the
 * visits and correction screens replace the whole screen, while the deletion and visit-reason
 * dialogs draw over it.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// The ticket statuses in the order the badge names them (ServiceStatusBadge).
private val serviceTicketStatuses = listOf(1 to "Açık", 2 to "Atandı", 3 to "İşlemde", 4 to "Tamamlandı", 5 to "İptal")

/**
 * One service ticket: the first commit's ticket body (ServiceTicketDetailLazyContent) as its list,
 * with the states it takes held here. A visit of the signed-in technician open on the ticket turns it
 * into the visit workflow (step bar, the visit's surveys, finish); the print form and the parts order
 * stay joined below the body, the deletion dialog and a survey's answer form over it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceTicketDetailScreen(ticket: Long, permissions: Set<String>, back: () -> Unit) {
    // The signed-in scope and server are read once per composition and used as keys, so a change
    // of either starts the detail and the load over.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the scope and server too, so another account or server starts from an empty detail.
    val detail = remember(ticket, identity, origin) { mutableStateOf<JsonObject?>(null) }
    // The reload counter; each bump reruns the load effect, the media effect and the pending-work
    // check. It has no key, so its count carries across tickets.
    val refresh = remember { mutableStateOf(0) }
    // Shared by every row's request, and by the back handling, which ignores back while it is
    // true.
    val busy = remember { mutableStateOf(false) }
    val error = remember(ticket) { mutableStateOf<String?>(null) }
    val message = remember(ticket) { mutableStateOf<String?>(null) }
    val target = remember(ticket) { mutableStateOf(0) }
    val note = remember(ticket) { mutableStateOf("") }
    val statusValidation = remember(ticket) { mutableStateOf(0) }
    val workNote = remember(ticket) { mutableStateOf("") }
    val workValidation = remember(ticket) { mutableStateOf(0) }
    val showingDeletion = remember(ticket) { mutableStateOf(false) }
    val showingVisits = remember(ticket) { mutableStateOf(false) }
    val showingCorrection = remember(ticket) { mutableStateOf(false) }
    // Starts true so the first frame shows the progress bar before the load effect has run.
    val detailLoading = remember(ticket) { mutableStateOf(true) }
    val cachedAt = remember(ticket) { mutableStateOf<Long?>(null) }
    val feedback = remember(ticket) { mutableStateOf<JsonObject?>(null) }
    val historyExpanded = remember(ticket) { mutableStateOf(false) }
    // The products ordered for the ticket (parts orders), read with the detail.
    val serviceProducts = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val productsError = remember(ticket) { mutableStateOf("") }
    val commerce = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val commerceSelection = remember(ticket) { mutableStateOf<Pair<String, Long>?>(null) }
    val creatingServiceOrder = remember(ticket) { mutableStateOf(false) }
    val productOrderSaved = remember(ticket) { mutableStateOf(false) }
    // Assignment: the branch's service personnel and the chosen one.
    val assignee = remember(ticket) { mutableStateOf(0L) }
    val personnel = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val assignmentValidation = remember(ticket) { mutableStateOf(0) }
    val assignmentNote = remember(ticket) { mutableStateOf("") }
    // The visit workflow: the technician's open visit on this ticket, its step and surveys.
    val workflowVisit = remember(ticket) { mutableStateOf<JsonObject?>(null) }
    // Steps run from 0 to 5: Next adds one up to 4, step 4 saves any signature draft before moving
    // on, and step 5 is the output where the visit is finished.
    val visitStep = remember(ticket) { mutableStateOf(0) }
    val workflowProgressSaving = remember(ticket) { mutableStateOf(false) }
    val endingVisitMode = remember(ticket) { mutableStateOf("") }
    val serviceSurveys = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val answeredSurveyIds = remember(ticket) { mutableStateOf(emptyList<Long>()) }
    val selectedServiceSurvey = remember(ticket) { mutableStateOf<JsonObject?>(null) }
    val visitNote = remember(ticket) { mutableStateOf("") }
    // The detail is the ticket inside its envelope (row version, work notes, history).
    val record = detail.value?.getAsJsonObject("ticket")
    // Empty until the detail loads; the operation ids below are keyed on it.
    val version = detail.value?.text("rowVersion").orEmpty()
    // A repeated press for the same ticket version sends the same operation.
    val operation = remember(ticket, version) { UUID.randomUUID().toString() }
    val workOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val assignmentOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val revision by ServiceWorkOutbox.revision.collectAsState()
    // Recomputed when the outbox revision flow emits or refresh changes; no signed-in scope gives
    // false, and so does a failing outbox read.
    val hasPendingWork = remember(identity, origin, revision, refresh.value) {
        identity != null && runCatching {
            ServiceWorkOutbox.secure(context).list(ServiceWorkOutbox.partition(origin, identity)).any { it.ticketId == ticket }
        }.getOrDefault(false)
    }
    // The ticket's photo, chosen with the system picker or the camera, and its signature pad.
    val photoBytes = remember(ticket) { mutableStateOf<ByteArray?>(null) }
    val photoPreview = remember(ticket) { mutableStateOf<Bitmap?>(null) }
    val photoCaption = remember(ticket) { mutableStateOf("") }
    val photoKind = remember(ticket) { mutableStateOf(1) }
    val photoImages = remember(ticket) { mutableStateOf<Map<Long, Bitmap>>(emptyMap()) }
    val photoOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val signatureName = remember(ticket) { mutableStateOf("") }
    val signatureStrokes = remember(ticket) { mutableStateOf<List<List<Offset>>>(emptyList()) }
    val signatureCurrent = remember(ticket) { mutableStateOf<List<Offset>>(emptyList()) }
    val signatureConfirmed = remember(ticket) { mutableStateOf(false) }
    val signatureOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val finishing = remember(ticket) { mutableStateOf(false) }
    // Null when the secure outbox cannot be opened; then the list shows only messages and errors,
    // and step 4 has no button.
    val mediaStore = remember(context) { runCatching { ServiceMediaOutbox.secure(context) }.getOrNull() }
    val mediaRevision by ServiceMediaOutbox.revision.collectAsState()
    val pendingMedia = remember(ticket) { mutableStateOf(emptyList<PendingServiceMedia>()) }
    val discardMedia = remember(ticket) { mutableStateOf<PendingServiceMedia?>(null) }
    val recoverableMedia = remember(ticket) { mutableStateOf(0) }
    // Reruns on a media revision, a reload or a discard request.
    LaunchedEffect(identity, origin, mediaRevision, refresh.value, discardMedia.value) {
        // A requested discard is removed from the store and then cleared; that clearing write
        // reruns the effect once more with nothing to discard.
        discardMedia.value?.let { entry -> runCatching { mediaStore?.remove(entry) }; discardMedia.value = null }
        // A failed count, a missing scope or a missing store all give 0.
        recoverableMedia.value = identity?.let { owner -> runCatching { mediaStore?.recoverable(ServiceWorkOutbox.partition(origin, owner), ticket)?.size }.getOrNull() } ?: 0
        // Only this ticket's entries of the partition are kept; any failure gives an empty list.
        pendingMedia.value = identity?.let { owner -> runCatching { mediaStore?.list(ServiceWorkOutbox.partition(origin, owner)).orEmpty().filter { it.ticketId == ticket } }.getOrNull() }.orEmpty()
    }
    // A photo taken with the camera is read back from its file like a picked one; a photo withdrawn
    // to be taken again opens the camera (or asks for its permission first).
    val cameraFileName = remember(ticket) { mutableStateOf<String?>(null) }
    // A plain map remembered per ticket, so writes to it do not recompose the screen.
    val withdrawalOperations = remember(ticket) { mutableMapOf<Long, String>() }
    val photoCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val name = cameraFileName.value
        // The name is cleared before use so a later result cannot pick up the same file.
        cameraFileName.value = null
        // The taken file is read from cacheDir/service-photos the same way a picked image is; a
        // cancelled capture leaves the current photo as it is.
        if (taken && name != null) scope.launch { pickPhoto(busy, photoBytes, photoPreview, context, Uri.fromFile(File(File(context.cacheDir, "service-photos"), name)), error) }
    }
    // A grant opens the camera at once; a refusal sets a message that suggests choosing a photo
    // instead.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchPhotoCamera(context, photoCamera, cameraFileName, error) else error.value = "Kamera izni gerekli; fotoğraf da seçebilirsiniz."
    }
    LaunchedEffect(ticket, identity, origin, refresh.value) {
        // Set before the request and cleared in finally, so the flag drops after success, failure
        // or cancellation.
        detailLoading.value = true
        try {
            val loaded = ApiProvider.api.serviceTicket(ticket)
            // The result is kept only if the scope and server are still those this run started
            // with; otherwise it is dropped.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                detail.value = loaded
                serviceProducts.value = loaded.array("products")
                // feedback is set only when the ticket object has a rating key, and is null
                // otherwise.
                feedback.value = loaded.getAsJsonObject("ticket")?.takeIf { it.has("rating") }
                // A failing current-visit call or a JSON null visit both count as no open visit.
                val open = runCatching { ApiProvider.api.currentServiceVisit().get("visit")?.takeUnless { it.isJsonNull }?.asJsonObject }.getOrNull()
                // The open visit drives the workflow only when it belongs to this ticket.
                workflowVisit.value = open?.takeIf { long(it, "ticketId") == ticket }
                workflowVisit.value?.let { visit ->
                    val surveys = ApiProvider.api.serviceVisitSurveys(ticket, long(visit, "id"))
                    serviceSurveys.value = surveys.array("surveys")
                    answeredSurveyIds.value = surveys.getAsJsonArray("answeredSurveyIds")?.map { it.asLong }.orEmpty()
                }
                // Personnel are fetched only with the assign permission, and a failed fetch keeps
                // the previous list.
                if ("Service.Tickets.Assign" in permissions) personnel.value = runCatching { ApiProvider.api.serviceTicketPersonnel() }.getOrDefault(personnel.value)
            }
        } catch (exception: Exception) {
            // Cancellation is rethrown so a restarted effect stops instead of showing an error.
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Fiş yüklenemedi. Bağlantıyı kontrol edip yeniden deneyin.")
        } finally {
            detailLoading.value = false
        }
        // Runs after the try even when the load failed, using whatever detail is held; photos are
        // fetched and decoded one at a time, and any whose fetch or decode fails is left out of
        // the map.
        photoImages.value = detail.value?.array("photos").orEmpty().mapNotNull { photo ->
            runCatching {
                val bytes = Base64.decode(ApiProvider.api.servicePhoto(ticket, long(photo, "id")).text("contentBase64"), Base64.DEFAULT)
                // checkNotNull turns an image BitmapFactory cannot decode into a failure, which
                // drops that photo.
                long(photo, "id") to checkNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            }.getOrNull()
        }.toMap()
    }
    // The visit's step is kept on the server, so the visit opens again where it was left.
    LaunchedEffect(visitStep.value) {
        // Without an open visit nothing is saved; the effect also runs at first composition with
        // step 0.
        val visit = workflowVisit.value ?: return@LaunchedEffect
        workflowProgressSaving.value = true
        // A failed save is ignored and the step stays where the user moved it.
        runCatching { ApiProvider.api.saveVisitProgress(ticket, long(visit, "id"), mapOf("step" to visitStep.value)) }
        workflowProgressSaving.value = false
    }
    // These branches return before the BackHandler and the Scaffold are composed, so only the
    // other screen shows.
    if (showingVisits.value) {
        BranchTicketVisitsScreen(ticket) { showingVisits.value = false }
        return
    }
    if (showingCorrection.value) {
        // Closing the correction screen bumps refresh so the corrected ticket is loaded again.
        TicketCorrectionScreen(ticket) { showingCorrection.value = false; refresh.value += 1 }
        return
    }
    selectedServiceSurvey.value?.let { survey ->
        val visit = workflowVisit.value
        // The form's close clears the selection; a submit needs the visit, so checkNotNull throws
        // if it has been cleared, and refresh then reloads the answered ids.
        VisitSurveyForm(survey, long(survey, "id") in answeredSurveyIds.value, { selectedServiceSurvey.value = null }) { answers ->
            ApiProvider.api.submitServiceVisitSurvey(ticket, long(checkNotNull(visit), "id"), JsonObject().apply { addProperty("surveyId", long(survey, "id")); add("answers", answers) })
            refresh.value += 1
        }
        return
    }
    // Back is ignored while busy, like the top bar's arrow.
    BackHandler { if (!busy.value) back() }
    val status = record?.int("status") ?: 0
    val deleted = record?.bool("isDeleted") == true
    val dayReadOnly = serviceDayReadOnly(permissions)
    // A deleted ticket and a read-only service day both make the detail read-only.
    val readOnly = deleted || dayReadOnly
    // The workflow needs both an open visit on this ticket and the own-visit permission; without
    // either the ticket shows without the step bar.
    val visitWorkflow = workflowVisit.value != null && "Service.Visits.ManageOwn" in permissions
    val workRows = detail.value?.array("workNotes").orEmpty()
    val photos = detail.value?.array("photos").orEmpty()
    val signatures = detail.value?.array("signatures").orEmpty()
    // Step buttons need a loaded record, no load running and nothing busy.
    val workflowReady = record != null && !detailLoading.value && !busy.value
    val signatureDraftPresent = signatureStrokes.value.isNotEmpty() || signatureName.value.isNotBlank()
    // Present means any stroke or a non-blank name; ready needs confirmation, strokes and a name.
    // A name with no strokes is present but not ready, so moving on shows the message.
    val signatureDraftReady = signatureConfirmed.value && signatureStrokes.value.isNotEmpty() && signatureName.value.isNotBlank()
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(record?.text("code")?.ifBlank { null } ?: "SV-$ticket") },
            navigationIcon = { IconButton(onClick = { if (!busy.value) back() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri dön") } },
        )
    }, bottomBar = {
        // The visit's steps end at the output, where the visit is finished with its note.
        if (visitWorkflow) Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The visit note field shows only on step 5 and is cut to 2000 characters.
            if (visitStep.value == 5) OutlinedTextField(visitNote.value, { visitNote.value = it.take(2000) }, Modifier.fillMaxWidth(), label = { Text("Ziyaret notu") }, enabled = !busy.value)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Back is offered from step 1 on and locks while busy or finishing.
                if (visitStep.value > 0) KobiOutlinedButton({ visitStep.value -= 1 }, enabled = !busy.value && !finishing.value) { Text("Geri") }
                when {
                    // Steps 0 to 3: Next adds one.
                    visitStep.value < 4 -> KobiButton({ visitStep.value += 1 }, enabled = workflowReady) { Text("Sonraki") }
                    // Step 4 moves on through the signature save; without a media store no button
                    // is drawn.
                    visitStep.value == 4 -> if (mediaStore != null) KobiButton(
                        AdvanceTicketOutput(scope, finishing, error, signatureDraftPresent, signatureDraftReady, mediaStore, signatureOperation, ticket, detail, signatureName, signatureConfirmed, signatureStrokes, signatureCurrent, visitStep, refresh),
                        enabled = workflowReady && !finishing.value,
                    ) { Text("Çıktıya geç") }
                    else -> KobiButton({
                        // Step 5 submits the visit in the screen's scope with the visit outbox and
                        // the note; the last argument is the message to show when it is done.
                        scope.submitVisit(busy, error, message, ServiceVisitOutbox.secure(context), identity, permissions, context, visitNote, refresh, mutableStateOf(null), ticket, workflowVisit.value, "Ziyaret sonlandırıldı.")
                    }, enabled = workflowReady) { Text("Ziyareti bitir") }
                }
            }
        }
    }) { padding ->
        CompositionLocalProvider(LocalPhotoPreview provides PhotoPreviewStates(photoPreview, busy, error, scope)) { LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The bar shows while busy, or while loading before any record exists; && binds
            // tighter than ||, so reloading a shown ticket does not show it.
            if (busy.value || detailLoading.value && record == null) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            message.value?.let { text -> item { AppMessage(text) } }
            // Without a record, scope or media store, the list adds only the message and the
            // error, and ends there.
            if (record == null || identity == null || mediaStore == null) {
                error.value?.let { text -> item { AppMessage(text, error = true) } }
                return@LazyColumn
            }
            // Positional arguments, whose order must match ServiceTicketDetailLazyContent's
            // parameters; the status options leave out the current status, and the photo flag is
            // true when any photo has a kind other than 4.
            ServiceTicketDetailLazyContent(
                visitWorkflow, serviceSurveys.value, dayReadOnly, "Service.Tickets.Delete" in permissions, readOnly, status, record, permissions,
                workRows, serviceTicketStatuses.filter { it.first != status }, photos, signatures, workflowReady, photos.any { it.int("kind") != 4 },
                workRows.isNotEmpty(), visitStep, workflowProgressSaving, detailLoading, photoBytes, workNote, answeredSurveyIds.value, selectedServiceSurvey,
                busy, finishing, feedback, cachedAt, error, ticket, refresh, showingDeletion, hasPendingWork, deleted, showingCorrection, showingVisits,
                workflowVisit, endingVisitMode, signatureStrokes, workValidation, scope, workOperation, context, detail, assignee, personnel,
                assignmentValidation, assignmentNote, assignmentOperation, target, statusValidation, note, operation, recoverableMedia, mediaStore,
                identity, pendingMedia, discardMedia, serviceProducts, productsError, commerce, commerceSelection, creatingServiceOrder, productOrderSaved,
                !visitWorkflow || visitStep.value == 3, photoOperation, photoKind, photoCaption, signatureName, signatureCurrent, signatureConfirmed,
                photoPreview, cameraPermission, photoCamera, cameraFileName, photoImages, withdrawalOperations, signatureOperation, signatureDraftPresent,
                historyExpanded,
            )(this)
            // The ticket's service form, to print or share, under the ticket outside a visit (in a visit, its output step).
            if (!visitWorkflow) item { ServiceOutputPanel(ticket, refreshKey = refresh.value) }
        } }
    }
    // Confirming the dialog closes it and leaves the screen.
    if (showingDeletion.value && record != null) {
        ServiceTicketDeletionDialog(ticket, version, deleted, { showingDeletion.value = false }) {
            showingDeletion.value = false
            back()
        }
    }
    // Cancelling or rescheduling the open visit asks its reason, from the server's defined reasons.
    val mode = endingVisitMode.value
    workflowVisit.value?.takeIf { mode.isNotEmpty() }?.let { visit ->
        val reasons = remember { mutableStateOf<JsonObject?>(null) }
        // Fetched once per showing of the dialog; a failure leaves no options.
        LaunchedEffect(Unit) { reasons.value = runCatching { ApiProvider.api.serviceVisitReasons() }.getOrNull() }
        // Mode "cancel" picks the cancellation list, and any other mode picks the rescheduling
        // list.
        val options = reasons.value?.getAsJsonArray(if (mode == "cancel") "cancellation" else "rescheduling")?.map { it.asString }.orEmpty()
        // Dismissing only clears the mode; a finished cancel or reschedule also bumps refresh, and
        // the reload then reads the open visit again.
        ServiceVisitReasonDialog(ticket, visit, version, mode, { endingVisitMode.value = "" }, { endingVisitMode.value = ""; refresh.value += 1 }, options, null)
    }
}
