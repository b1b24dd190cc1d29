package com.telmetix.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// The ticket statuses in the order the badge names them (ServiceStatusBadge).
private val serviceTicketStatuses = listOf(1 to "Açık", 2 to "Atandı", 3 to "İşlemde", 4 to "Tamamlandı", 5 to "İptal")

/**
 * One service ticket: its record, the work done on it ("Yapılan işler"), the status change and a
 * new work note, and moving it to or from the deleted tickets. The status parts, the work submit
 * and the deletion dialog are the ticket detail's own fragments; this holds their state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceTicketDetailScreen(ticket: Long, permissions: Set<String>, back: () -> Unit) {
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val detail = remember(ticket, identity, origin) { mutableStateOf<JsonObject?>(null) }
    val refresh = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val error = remember(ticket) { mutableStateOf<String?>(null) }
    val target = remember(ticket) { mutableStateOf(0) }
    val note = remember(ticket) { mutableStateOf("") }
    val statusValidation = remember(ticket) { mutableStateOf(0) }
    val workNote = remember(ticket) { mutableStateOf("") }
    val showingDeletion = remember(ticket) { mutableStateOf(false) }
    val showingVisits = remember(ticket) { mutableStateOf(false) }
    val showingCorrection = remember(ticket) { mutableStateOf(false) }
    // The products ordered for the ticket (parts orders), read with the detail.
    val serviceProducts = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val productsError = remember(ticket) { mutableStateOf<String?>(null) }
    // The detail is the ticket inside its envelope (row version, work notes, history).
    val record = detail.value?.getAsJsonObject("ticket")
    val version = detail.value?.text("rowVersion").orEmpty()
    // A repeated press for the same ticket version sends the same operation.
    val operation = remember(ticket, version) { UUID.randomUUID().toString() }
    val workOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val revision by ServiceWorkOutbox.revision.collectAsState()
    val hasPendingWork = remember(identity, origin, revision, refresh.value) {
        identity != null && runCatching {
            ServiceWorkOutbox.secure(context).list(ServiceWorkOutbox.partition(origin, identity)).any { it.ticketId == ticket }
        }.getOrDefault(false)
    }
    // The ticket's photo, chosen with the system picker (the camera is a device), and its signature pad.
    val photoBytes = remember(ticket) { mutableStateOf<ByteArray?>(null) }
    val photoPreview = remember(ticket) { mutableStateOf<Bitmap?>(null) }
    val photoCaption = remember(ticket) { mutableStateOf("") }
    val photoKind = remember(ticket) { mutableStateOf(1) }
    val photoOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val signatureName = remember(ticket) { mutableStateOf("") }
    val signatureStrokes = remember(ticket) { mutableStateOf<List<List<Offset>>>(emptyList()) }
    val signatureCurrent = remember(ticket) { mutableStateOf<List<Offset>>(emptyList()) }
    val signatureConfirmed = remember(ticket) { mutableStateOf(false) }
    val signatureOperation = remember(ticket, version) { UUID.randomUUID().toString() }
    val finishing = remember(ticket) { mutableStateOf(false) }
    val mediaStore = remember(context) { runCatching { ServiceMediaOutbox.secure(context) }.getOrNull() }
    val mediaRevision by ServiceMediaOutbox.revision.collectAsState()
    val pendingMedia = remember(identity, origin, mediaRevision, refresh.value) {
        identity?.let { owner -> runCatching { mediaStore?.list(ServiceWorkOutbox.partition(origin, owner)).orEmpty().filter { it.ticketId == ticket } }.getOrNull() }.orEmpty()
    }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { pickPhoto(busy, photoBytes, photoPreview, context, uri, error) }
    }
    // A photo taken with the camera is read back from its file like a picked one; a photo withdrawn
    // to be taken again opens the camera (or asks for its permission first).
    val cameraFileName = remember(ticket) { mutableStateOf<String?>(null) }
    val withdrawalOperations = remember(ticket) { mutableMapOf<Long, String>() }
    val photoCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val name = cameraFileName.value
        cameraFileName.value = null
        if (taken && name != null) scope.launch { pickPhoto(busy, photoBytes, photoPreview, context, Uri.fromFile(File(File(context.cacheDir, "service-photos"), name)), error) }
    }
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchPhotoCamera(context, photoCamera, cameraFileName, error) else error.value = "Kamera izni gerekli; fotoğraf da seçebilirsiniz."
    }
    LaunchedEffect(ticket, identity, origin, refresh.value) {
        try {
            val loaded = ApiProvider.api.serviceTicket(ticket)
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                detail.value = loaded
                serviceProducts.value = loaded.array("products")
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Fiş yüklenemedi. Bağlantıyı kontrol edip yeniden deneyin.")
        }
    }
    if (showingVisits.value) {
        BranchTicketVisitsScreen(ticket) { showingVisits.value = false }
        return
    }
    if (showingCorrection.value) {
        TicketCorrectionScreen(ticket) { showingCorrection.value = false; refresh.value += 1 }
        return
    }
    BackHandler { if (!busy.value) back() }
    val status = record?.int("status") ?: 0
    val deleted = record?.bool("isDeleted") == true
    val options = serviceTicketStatuses.filter { it.first != status }
    val invalidStatus = options.none { it.first == target.value }
    // Reopening a completed ticket needs its reason.
    val requiresNote = status == 4 && target.value == 3
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(record?.text("code")?.ifBlank { null } ?: "SV-$ticket") },
            navigationIcon = { IconButton(onClick = { if (!busy.value) back() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri dön") } },
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (busy.value || record == null && error.value == null) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            error.value?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
            if (record == null) return@LazyColumn
            item {
                AppCard {
                    Text(record.text("customerName"), style = MaterialTheme.typography.titleMedium)
                    ServiceStatusBadge(status)
                    if (deleted) Text("Silindi", color = MaterialTheme.colorScheme.error)
                    Text(record.nullableText("personnelName") ?: "Atanmadı")
                    Text(record.text("description"))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { ServiceCustomerContactActions(record, permissions) }
                }
            }
            item { ServiceOutputPanel(ticket, refreshKey = refresh.value) }
            // Correcting the record needs both Create and ViewAll, and a ticket that is not cancelled.
            if (!deleted && status != 5 && "Service.Tickets.Create" in permissions && "Service.Tickets.ViewAll" in permissions) item {
                KobiOutlinedButton({ showingCorrection.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork) { Text("Düzeltici servis kaydı aç") }
            }
            item { ServiceTicketVisitsButton(showingVisits, hasPendingWork, deleted, busy).invoke(this) }
            if (hasPendingWork) item { Text("Bu fişte gönderim bekleyen bir iş kaydı var.", color = MaterialTheme.colorScheme.error) }
            item { SectionTitle("Yapılan işler") }
            val work = detail.value?.array("workNotes").orEmpty()
            if (work.isEmpty()) item { Text("Henüz iş kaydı yok.") }
            work.forEach { row -> item { Text(row.text("note")) } }
            if (!deleted && "Service.Tickets.ChangeStatus" in permissions) {
                item {
                    OutlinedTextField(
                        workNote.value,
                        { workNote.value = it.take(2000) },
                        Modifier.fillMaxWidth(),
                        enabled = !busy.value && !hasPendingWork,
                        label = { Text("Yapılan iş") },
                        minLines = 2,
                    )
                }
                item {
                    KobiOutlinedButton(
                        {
                            if (workNote.value.isBlank()) error.value = "Yapılan işi açıklayın."
                            else {
                                busy.value = true
                                error.value = null
                                scope.launch { submitServiceWork(ticket, workOperation, context, detail, workNote, error, busy, refresh) }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value && !hasPendingWork,
                    ) { Text("İş kaydını gönder") }
                }
                item { SectionTitle("Durum") }
                item { StatusFieldItem(invalidStatus, statusValidation, options, busy, target).invoke(this) }
                if (requiresNote) item { ServiceTicketValidationItem(requiresNote, statusValidation, note, invalidStatus, busy, hasPendingWork).invoke(this) }
                item {
                    SaveStatusButtonItem(hasPendingWork, invalidStatus, requiresNote, operation, scope, note, statusValidation, busy, detail, target, ticket, refresh, error).invoke(this)
                }
            }
            item { SectionTitle("Ürünler") }
            item { ServiceProductSummaryItem(serviceProducts, productsError).invoke(this) }
            // Parts are ordered on an open, assigned or in-progress ticket by ChangeStatus.
            if (!deleted && status in 1..3 && "Service.Tickets.ChangeStatus" in permissions) item {
                ServiceProductsInlineEditor(ticket, record.long("customerId"), !busy.value && !hasPendingWork) { refresh.value += 1 }
            }
            item { SectionTitle("Fotoğraf ve imza") }
            val photos = detail.value?.array("photos").orEmpty()
            // Field photos (every kind but 4) are limited to 10 per ticket.
            if (!deleted && status in 2..3 && "Service.Tickets.ChangeStatus" in permissions && photos.count { it.int("kind") != 4 } < 10) {
                item { ServiceTicketPhotoText(photoBytes).invoke(this) }
                photoPreview.value?.let { preview -> item { ServiceTicketPhotoPreviewItem(preview).invoke(this) } }
                item {
                    OutlinedTextField(photoCaption.value, { photoCaption.value = it.take(500) }, Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork, label = { Text("Fotoğraf açıklaması") }, singleLine = true)
                }
                item {
                    KobiOutlinedButton({ photoPicker.launch("image/*") }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork) { Text("Fotoğraf seç") }
                }
                item { ServiceTicketCameraButtonItem(hasPendingWork, context, cameraPermission, photoCamera, cameraFileName, error, busy).invoke(this) }
                if (photoBytes.value != null) item { ServiceTicketClearPhotoButtonItem(photoBytes, photoPreview, photoCaption, hasPendingWork, busy).invoke(this) }
                if (identity != null && mediaStore != null) item {
                    ServiceTicketPhotoButtonItem(
                        hasPendingWork, photoOperation, scope, busy, detail, photoKind, photoCaption, photoBytes, identity, mediaStore, ticket,
                        signatureName, signatureStrokes, signatureCurrent, signatureConfirmed, photoPreview, refresh, error,
                    ).invoke(this)
                }
            }
            pendingMedia.forEach { entry -> item { Text("${if (entry.signature) "Bekleyen müşteri imzası" else "Bekleyen fotoğraf"} · ${entry.message}", color = MaterialTheme.colorScheme.error) } }
            if (photos.isEmpty() && pendingMedia.isEmpty()) item { Text("Bu servis fişi için fotoğraf veya imza yok.") }
            val canRetake = !deleted && status in 2..3 && "Service.Tickets.ChangeStatus" in permissions
            photos.forEach { photo ->
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Fotoğraf · ${photo.text("caption").ifBlank { "açıklamasız" }}")
                        if (canRetake) KobiTextButton(
                            WithdrawPhotoAction(scope, busy, photo, withdrawalOperations, ticket, context, cameraPermission, detail, refresh, photoCamera, cameraFileName, error),
                            enabled = !busy.value && !hasPendingWork,
                        ) { Text("Yeniden çek") }
                    }
                }
            }
            item { SectionTitle("İşi tamamlayanlar") }
            val signatures = detail.value?.array("signatures").orEmpty()
            // A signature is taken on a ticket in progress with recorded work, by ChangeStatus, up to 3.
            if (!deleted && status == 3 && work.isNotEmpty() && "Service.Tickets.ChangeStatus" in permissions && signatures.size < 3 && identity != null && mediaStore != null) {
                item { SectionTitle("Dijital imza ekle") }
                item {
                    OutlinedTextField(signatureName.value, SignatureNameChangeHandler(signatureName, signatureConfirmed), Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork, label = { Text("İmzacı") }, singleLine = true)
                }
                item { ServiceSignaturePad(signatureStrokes, signatureCurrent, signatureConfirmed, !busy.value && !hasPendingWork) }
                item { MutedText("En az yeterli imza çizilip onaylandıktan sonra imzacı olarak eklenebilir.") }
                item { ServiceTicketDetailSignatureButton(signatureStrokes, signatureCurrent, signatureConfirmed, hasPendingWork, busy, finishing) }
                item {
                    KobiOutlinedButton({ signatureConfirmed.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !signatureConfirmed.value && signatureCurrent.value.isEmpty() && signatureStrokes.value.isNotEmpty() && !busy.value) {
                        Text("Çiziliş imzayı kabul et")
                    }
                }
                item {
                    KobiButton({
                        saveServiceSignature(signatureOperation, scope, busy, detail, signatureName, signatureStrokes, signatureCurrent, signatureConfirmed, identity, mediaStore, ticket, refresh, error)
                    }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value && !hasPendingWork) { Text("İmzayı kaydet") }
                }
            }
            if (signatures.isEmpty()) item {
                Text(if (status == 3 && work.isNotEmpty()) "Servis için imzacı henüz eklenmedi." else "Teslim imzası, işi tamamlayan personeli eklemeden önce gereklidir.")
            }
            signatures.forEach { signature -> item { Text("İmza · ${signature.text("signerName")}") } }
            if ("Service.Tickets.Delete" in permissions) {
                item {
                    KobiButton({ showingDeletion.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) {
                        Text(if (deleted) "Fişi geri al" else "Silinenlere taşı")
                    }
                }
            }
        }
    }
    if (showingDeletion.value && record != null) {
        ServiceTicketDeletionDialog(ticket, version, deleted, { showingDeletion.value = false }) {
            showingDeletion.value = false
            back()
        }
    }
}
