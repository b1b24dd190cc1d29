/*
 * Runs one service visit offline as a six-step wizard over a JSON draft that OfflineVisitWorkflow
 * finds by base URL, current scope and ticket. Each change edits the draft in place, saves it,
 * then bumps a revision counter so the screen redraws. The helpers are handed the state holders
 * rather than values, so they read and write the same state as the screen. Once the draft holds a
 * "command", the visit is closed and shown read-only. Completing the visit or ending it with a
 * reason also clears the active visit in FieldDayStore.
 */
package com.telmetix.app

import android.Manifest
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.app.data.OfflineVisitWorkflow
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The draft is null until the visit is started, which shows only the start button. A draft with a
 * command shows the read-only summary. Any other draft shows the step pages.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun OfflineVisitScreen(ticket: Long, permissions: Set<String>, current: JsonObject?, back: () -> Unit) {
    // When this is true, the buttons that start, change or finish the visit are disabled. Stepping
    // with Geri and Devam is gated only by busy.
    val dayLocked = serviceDayReadOnly(permissions)
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val base = ApiProvider.baseURL
    // Keyed on ticket and scope, so a different ticket or account looks up its own draft. With no
    // scope the draft stays null.
    val draftState = remember(ticket, identity) {
        mutableStateOf(identity?.let { OfflineVisitWorkflow.find(base, it, ticket) })
    }
    var draft by draftState
    val revisionState = remember { mutableIntStateOf(0) }
    var revision by revisionState
    // The draft is changed in place; reading the revision recomposes the screen after each local save.
    revision
    // Like the other remembered fields below, this is seeded from the draft only when first
    // remembered. For example, a saved "step" of 3 reopens the screen on the parts page.
    val stepState = remember { mutableIntStateOf(draft?.get("step")?.asInt ?: 0) }
    var step by stepState
    var reasonMode by remember { mutableStateOf<String?>(null) }
    var result by remember { mutableStateOf<JsonObject?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    val addingProductsState = remember { mutableStateOf(false) }
    var addingProducts by addingProductsState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val workState = remember { mutableStateOf(draft?.get("workNote")?.asString ?: "") }
    var work by workState
    val signerState = remember { mutableStateOf(draft?.get("signerName")?.asString ?: "") }
    var signer by signerState
    val confirmedState = remember { mutableStateOf(false) }
    var confirmed by confirmedState
    // Turns the saved strokes, an array of arrays of {x, y} objects, back into lists of Offset.
    // This redraws a signature started earlier.
    val strokesState = remember {
        mutableStateOf(
            draft?.getAsJsonArray("strokes")?.map { stroke ->
                stroke.asJsonArray.map { Offset(it.asJsonObject.get("x").asFloat, it.asJsonObject.get("y").asFloat) }
            } ?: emptyList()
        )
    }
    var strokes by strokesState
    // This holds "checking" while the step-4 probe runs, then "sms" or "offline". Only "sms" and
    // "offline" show approval controls.
    val approvalModeState = remember { mutableStateOf("checking") }
    var approvalMode by approvalModeState
    val approvalChallengeState = remember { mutableStateOf<JsonObject?>(null) }
    var approvalChallenge by approvalChallengeState
    val smsCodeState = remember { mutableStateOf("") }
    var smsCode by smsCodeState

    fun persist() = offlineVisitScreenPersist(identity, base, draftState, revisionState)

    // Runs a change in the background; on failure the stored draft is reloaded and the error shown.
    fun action(requiresDay: Boolean = true, block: suspend () -> Unit) =
        offlineVisitScreenAction(permissions, coroutine, errorState, busyState, identity, base, ticket, draftState, stepState, requiresDay, block)

    // A new photo clears the confirmation and the signature strokes, so the customer must approve
    // again after the change.
    fun addPhoto(bitmap: Bitmap) {
        action {
            // Compresses at JPEG quality 80 into memory. use closes the stream once the bytes are
            // taken.
            val bytes = ByteArrayOutputStream().use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                stream.toByteArray()
            }
            OfflineVisitWorkflow.photo(checkNotNull(draft), bytes, "Servis fotoğrafı")
            persist()
            confirmed = false
            strokes = emptyList()
        }
    }

    // Setting a mode opens the reason dialog below. Setting it back to null closes it.
    fun reason(mode: String?) {
        reasonMode = mode
    }

    // Runs again on every step change but only acts on step 4. It resets the approval state each
    // time that page is entered.
    LaunchedEffect(step) {
        if (step == 4) {
            approvalMode = "checking"
            approvalChallenge = null
            try {
                // A reply means the server is reachable, so SMS approval is used. An IOException
                // means no connection, so the on-device signature is used instead.
                ApiProvider.api.customerApprovalMethod(ticket)
                approvalMode = "sms"
            } catch (exception: IOException) {
                approvalMode = "offline"
            } catch (exception: CancellationException) {
                // Rethrown so that leaving step 4 cancels the probe. Without this it would be
                // caught below and reported as an SMS setup error.
                throw exception
            } catch (exception: Exception) {
                approvalMode = "sms"
                error = "SMS onayı için müşteri telefonu ve hizmet ayarlarını kontrol edin."
            }
        }
    }
    // This is the stroke being drawn now. It is drawn with the saved strokes until the drag
    // gesture handler settles it.
    val lineState = remember { mutableStateOf(emptyList<Offset>()) }
    var line by lineState
    // The preview contract gives back a Bitmap, or null when the user cancels. A cancel adds
    // nothing.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) addPhoto(bitmap)
    }
    // The camera opens only after the permission is granted. A refusal shows a message pointing to
    // the file picker.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) camera.launch(null) else error = "Kamera izni gerekli; fotoğraf da seçebilirsiniz."
    }
    // A picked file is stored as its raw bytes, not re-encoded like camera shots. As with the
    // camera, it resets confirmation and strokes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            action {
                val bytes = checkNotNull(context.contentResolver.openInputStream(uri)).use { it.readBytes() }
                OfflineVisitWorkflow.photo(checkNotNull(draft), bytes, "Servis fotoğrafı")
                persist()
                confirmed = false
                strokes = emptyList()
            }
        }
    }
    // Reasons come from the draft first, then from the stored day bundle. A "cancel" mode picks
    // the "cancellation" list and any other mode picks "rescheduling". With neither source the
    // options list is empty.
    reasonMode?.let { mode ->
        val reasons = draft?.getAsJsonObject("reasons")
            ?: identity?.let { FieldDayStore.get().bundle(base, it, permissions)?.getAsJsonObject("reasons") }
        val options = reasons?.getAsJsonArray(if (mode == "cancel") "cancellation" else "rescheduling")?.map { it.asString } ?: emptyList()
        // Dismissing only closes the dialog; the second callback also leaves the screen. The save
        // block closes the draft with the reason and optional new plan, saves it and clears the
        // active visit.
        ServiceVisitReasonDialog(ticket, null, null, mode, { reasonMode = null }, { reasonMode = null; back() }, options) { reason, plannedAt ->
            OfflineVisitWorkflow.endWithReason(checkNotNull(draft), mode, reason, plannedAt, options)
            persist()
            FieldDayStore.get().activeVisit(base, checkNotNull(identity), null)
        }
    }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Servis #$ticket") }, navigationIcon = { KobiTextButton(onClick = back) { Text("Geri") } })
    }, bottomBar = {
        if (draft != null) {
            FlowRow(Modifier.fillMaxWidth().imePadding().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With no command the draft is still editable, so the wizard buttons are shown.
                if (!draft!!.has("command")) {
                    // Going back writes the new step into the draft and saves it. Reopening the
                    // visit then resumes on that page; at step 0 the button just leaves.
                    KobiOutlinedButton(onClick = { if (step == 0) back() else { step -= 1; draft!!.addProperty("step", step); persist() } }, enabled = !busy) { Text("Geri") }
                    // Pages 0 to 4 move forward through the advance action. Page 5 swaps it for
                    // the completion button.
                    if (step < 5) {
                        KobiButton(onClick = offlineVisitScreenAdvanceAction(ticket, stepState, draftState, workState, strokesState, confirmedState, approvalModeState, lineState, signerState, identity, base, revisionState, permissions, coroutine, errorState, busyState), enabled = !busy) { Text("Devam") }
                    } else {
                        KobiButton(
                            onClick = {
                                action {
                                    // Captures the current location for the visit and passes it to
                                    // complete as a Gson JSON tree. The draft is then saved, the
                                    // active visit cleared and the screen left, in that order.
                                    OfflineVisitWorkflow.complete(checkNotNull(draft), Gson().toJsonTree(ServiceLocationTracking.captureForVisit(context)).asJsonObject)
                                    persist()
                                    FieldDayStore.get().activeVisit(base, checkNotNull(identity), null)
                                    back()
                                }
                            },
                            enabled = !dayLocked && !busy,
                        ) { Text("Ziyareti tamamla") }
                    }
                } else {
                    // A closed visit can't be edited, so only a button to leave is offered.
                    KobiButton(onClick = back) { Text("Tamam") }
                }
            }
        }
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Kayıt bu cihazda saklanır. Bağlantı ve sunucu onayı gelene kadar gönderim bekler.", style = MaterialTheme.typography.bodySmall)
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (draft == null) {
                Text("Güncel konumla ziyareti başlatın. Daha önce alınan fiş ve atama bilgileri kullanılır.")
                KobiButton(onClick = OfflineVisitSubmitAction(context, base, identity, permissions, ticket, current, draftState, coroutine, errorState, busyState, stepState), enabled = !dayLocked && !busy) { Text("Ziyareti başlat") }
            } else if (draft!!.has("command")) {
                Text("Ziyaret cihazda kapatıldı. Gönderim bekliyor; kayıt değiştirilemez.")
                draft!!.get("lastError")?.let { Text(it.asString) }
                if (draft!!.get("terminalKind")?.asString == "reason") {
                    val cmd = draft!!.getAsJsonObject("command")
                    Text("Neden: ${cmd.get("reason").asString}")
                    cmd.get("plannedAtUtc")?.let { Text("Yeni plan: ${it.asString}") }
                }
            } else {
                // The labels are indexed by step and match the when branches below. Step 3, for
                // instance, shows as "4/6 · Parça".
                val steps = listOf("Bilgi", "Fotoğraf", "İşlem", "Parça", "Onay", "Çıktı")
                Text("${step + 1}/6 · ${steps[step]}", style = MaterialTheme.typography.titleMedium)
                val detail = draft!!.getAsJsonObject("detail").getAsJsonObject("ticket")
                when (step) {
                    0 -> {
                        // Missing keys and JSON nulls both come through as null instead of being
                        // read as strings.
                        VisitInformationGrid(listOf("Müşteri" to "customerName", "Cihaz" to "assetCode", "Seri numarası" to "serialNumber", "Müşteri adresi" to "serviceAddress", "Telefon numarası" to "contactPhone", "İş detayı" to "description").map { (label, key) -> label to detail.get(key)?.takeIf { !it.isJsonNull }?.asString })
                        ServiceActionFlow(true) {
                            KobiOutlinedButton(onClick = { reason("cancel") }, enabled = !dayLocked && !busy) { Text("İptal et") }
                            KobiOutlinedButton(onClick = { reason("reschedule") }, enabled = !dayLocked && !busy) { Text("Ertele") }
                        }
                        Text("Neden ve yeni plan cihazda saklanır; bağlantı gelince gönderilir.", style = MaterialTheme.typography.bodySmall)
                    }
                    1 -> {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { FlowRowContent(dayLocked, permission, busyState, picker)(this) }
                        Text("Kaydedilen fotoğraf: ${draft!!.getAsJsonArray("photos").size()}")
                    }
                    // Each keystroke goes through DraftWorkNoteUpdate. checkNotNull throws here if
                    // there is no current scope.
                    2 -> OutlinedTextField(work, { DraftWorkNoteUpdate(workState, draftState, checkNotNull(identity), base, revisionState)(it) }, modifier = Modifier.fillMaxWidth(), enabled = !dayLocked, label = { Text("Yapılan iş") }, minLines = 3)
                    3 -> {
                        // The offline packet is read on every redraw of this page, and any failure
                        // is treated as no packet. Only a kind with key "service-parts.create"
                        // enables adding products.
                        val packet = runCatching { OfflineBusiness.packet(base, checkNotNull(identity)) }.getOrNull()
                        val kind = packet?.getAsJsonArray("kinds")?.map { it.asJsonObject }?.firstOrNull { it.get("key").asString == "service-parts.create" }
                        if (addingProducts && packet != null && kind != null) {
                            OfflineBusinessForm(packet, kind, ticket, { addingProducts = false }, offlineVisitScreenPartSaveHandler(detail, packet, base, identity, draftState, strokesState, confirmedState, revisionState, addingProductsState))
                        }
                        KobiOutlinedButton(onClick = { addingProducts = true }, enabled = !dayLocked && !busy && kind != null) { Text("Ürün ekle") }
                        if (kind == null) Text("Ürün / hizmet kataloğu için bağlantı varken veri alın.")
                        // Lists every line of every part record saved on the device. The product
                        // id, quantity and manual unit price are printed as they are stored.
                        draft!!.getAsJsonArray("localParts")?.forEach { part ->
                            part.asJsonObject.getAsJsonArray("lines").forEach { entry ->
                                val item = entry.asJsonObject
                                Text("Ürün ${item.get("productId")} · ${item.get("quantity")} × ${item.get("manualUnitPrice")} · Cihazda kayıtlı")
                            }
                        }
                        Text("Ürünler önce cihazda saklanır; bağlantı gelince özgün işlem kimliği ile aktarılır.", style = MaterialTheme.typography.bodySmall)
                    }
                    4 -> {
                        Text("Yapılan iş: ${draft!!.get("workNote")?.asString ?: ""}")
                        // The handler also gets the confirmation and SMS challenge states as well
                        // as the draft, so a change of signer can touch them.
                        OutlinedTextField(signer, SignerChangeHandler(signerState, confirmedState, draftState, approvalChallengeState, identity, base, revisionState), modifier = Modifier.fillMaxWidth(), enabled = !dayLocked, label = { Text("Onay veren kişi") })
                        if (approvalMode == "checking") Text("Bağlantı kontrol ediliyor…")
                        // A stored customerApprovalReceipt means the SMS approval is done, so the
                        // send and verify controls are hidden.
                        if (approvalMode == "sms") {
                            Text("İşlemin yapıldığını müşterinin telefonuna gönderilen SMS ile onaylatın.")
                            if (draft!!.has("customerApprovalReceipt")) {
                                Text("Müşteri SMS onayı kaydedildi.")
                            } else {
                                // The signer's name and the work go with the challenge, and the
                                // previously entered code is cleared.
                                KobiOutlinedButton(onClick = SendSmsClick(ticket, draftState, signerState, identity, base, revisionState, approvalChallengeState, smsCodeState, permissions, coroutine, errorState, busyState, stepState), enabled = !busy && !dayLocked) { Text(if (approvalChallenge == null) "SMS gönder" else "SMS kodunu tekrar gönder") }
                                if (approvalChallenge != null) {
                                    // Input is cut to digits only, at most six. The verify button
                                    // below is enabled only at exactly six digits.
                                    OutlinedTextField(smsCode, { smsCode = it.filter(Char::isDigit).take(6) }, label = { Text("SMS kodu") })
                                    KobiButton(onClick = VerifySmsClick(ticket, approvalChallengeState, smsCodeState, draftState, identity, base, revisionState, permissions, coroutine, errorState, busyState, stepState), enabled = !busy && smsCode.length == 6) { Text("SMS kodunu onayla") }
                                }
                            }
                        }
                        if (approvalMode == "offline") {
                            Text("İnternet bağlantısı yok. Müşteri imzası alın; gün sonunda yeniden istenmez.")
                            // Keyed on dayLocked so gesture handling restarts when the lock
                            // changes. A point stored as x 0.5, y 0.25 is drawn at (200, 45) on a
                            // pad 400 by 180 pixels.
                            Canvas(Modifier.fillMaxWidth().height(180.dp).testTag("offline.visit.signature").pointerInput(dayLocked) {
                                offlineVisitDragGestures(dayLocked, lineState, confirmedState, strokesState, draftState, identity, base, revisionState)
                            }) {
                                // Points are kept normalized to the pad, as the signature is stored.
                                (strokes + listOf(line)).forEach { points -> points.zipWithNext { from, to -> drawLine(Color.Black, Offset(from.x * size.width, from.y * size.height), Offset(to.x * size.width, to.y * size.height), strokeWidth = 3.dp.toPx()) } }
                            }
                            KobiTextButton(onClick = OfflineVisitClearStrokes(strokesState, confirmedState, draftState, identity, base, revisionState), enabled = !dayLocked) { Text("İmzayı temizle") }
                            Row {
                                // The toggle sets only the local confirmed flag. A new photo, part
                                // or cleared signature sets it back to false.
                                KobiToggle(confirmed, { confirmed = it }, enabled = !dayLocked)
                                Text("Yapılan işleri ve ürün bilgilerini inceledim, onaylıyorum.")
                            }
                        }
                    }
                    // The summary reports SMS when an approval receipt exists and a signature
                    // otherwise. The visit is not finished until the completion button is pressed.
                    5 -> {
                        Text("Yapılan iş: ${draft!!.get("workNote")?.asString ?: ""}")
                        Text("Onaylayan: ${draft!!.get("signerName")?.asString ?: ""} · ${if (draft!!.has("customerApprovalReceipt")) "SMS" else "İmza"}")
                        Text("Fotoğraf: ${draft!!.getAsJsonArray("photos").size()} · Sonlandırma henüz yapılmadı.")
                        // The printable HTML is rebuilt from the draft on each redraw. The same
                        // text feeds both printing and the preview below.
                        val html = OfflineVisitWorkflow.output(draft!!)
                        KobiOutlinedButton(onClick = {
                            try {
                                context.printDocument("servis-$ticket", html)
                            } catch (exception: Exception) {
                                error = exception.message
                            }
                        }) { Text("Çıktı") }
                        OfflineDocument(html)
                    }
                    else -> {}
                }
            }
        }
    }
}

/**
 * Shows the visit output in a native preview fixed at 480 dp high, inside the page that already
 * scrolls.
 */
@Composable
private fun OfflineDocument(html: String) { NativeDocumentPreview(html, Modifier.fillMaxWidth().height(480.dp)) }
