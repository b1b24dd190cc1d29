/*
 * Shows queued service evidence (visits, photos, signatures, work records) that failed to send,
 * and lets the user compare each one with the current server ticket before deciding what to do
 * with it. ServiceEvidenceSyncStatus rebuilds its item list whenever any of four revision flows
 * changes. Picking an item stores it in `reviewed`, which hides the list and opens
 * ServiceEvidenceReviewDialog for that item. The dialog loads the comparison into MutableState
 * holders that it shares with the load helpers, then asks for confirmation before a decision runs.
 * FieldTransferDialog hosts the review list and ignores outside dismissal while a review is shown.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceEvidenceReview
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.launch

/**
 * Composes nothing unless there is a session scope, the permission list contains
 * "Service.Tickets.View" and at least one reviewable item exists. `onReviewActive` receives true
 * while a review dialog or the editor is open.
 */
@Composable
fun ServiceEvidenceSyncStatus(
    initiallyExpanded: Boolean = false,
    onReviewActive: (Boolean) -> Unit = {}
) {
    val scope = ApiProvider.currentScope ?: return
    val base = ApiProvider.baseURL
    val context = LocalContext.current
    if (!ApiProvider.currentPermissions.contains("Service.Tickets.View")) return
    val field by FieldDayStore.revision.collectAsState()
    val media by ServiceMediaOutbox.revision.collectAsState()
    val visit by ServiceVisitOutbox.revision.collectAsState()
    val work by ServiceWorkOutbox.revision.collectAsState()
    // These states are keyed on base and scope, so switching server or session collapses the list,
    // closes any open review and hides archived entries. `editor` below is not keyed and survives
    // such a switch.
    var expanded by remember(base, scope) { mutableStateOf(initiallyExpanded) }
    var reviewed by remember(base, scope) { mutableStateOf<ServiceEvidenceReview.Item?>(null) }
    // The whole MutableState is kept in addition to the delegate so it can be handed to
    // ServiceEvidenceEditorContent, which may clear it to close the editor dialog.
    val editor = remember { mutableStateOf<Long?>(null) }
    var editing by editor
    var showArchived by remember(base, scope) { mutableStateOf(false) }
    // Each revision value is part of the key, so any change in the four stores recomputes the
    // list. If loading throws, the list becomes empty and the panel hides itself at the check
    // below.
    val items = remember(base, scope, field, media, visit, work) {
        runCatching { ServiceEvidenceReview.items(context, base, scope) }.getOrDefault(emptyList())
    }
    // Also runs on first composition, reporting false when neither a review nor the editor is
    // open.
    LaunchedEffect(reviewed, editing) { onReviewActive(reviewed != null || editing != null) }
    // Returning here also skips the review and editor dialogs further down, so they are not
    // composed while the list is empty.
    if (items.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (reviewed == null) {
            // The count leaves out archived entries. For example, three items with one archived
            // show "2 bekleyen".
            KobiTextButton({ expanded = !expanded }) { Text("Ziyaret / fotoğraf / imza · ${items.count { !it.archived }} bekleyen") }
            // Archived entries appear only after the history toggle below is switched on. Pending
            // entries always appear while the list is expanded.
            if (expanded) items.filter { !it.archived || showArchived }.forEach { item ->
                OutlinedCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${item.title} · SV-${item.ticket}", style = MaterialTheme.typography.titleSmall)
                        Text(
                            if (item.archived) "Karar kaydedildi · Özgün kanıt korundu" else item.message,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The button label depends first on whether the item is archived, then on
                        // its kind. Any kind other than signature, photo or visit gets the generic
                        // work label.
                        KobiTextButton({ reviewed = item }) {
                            Text(
                                when {
                                    item.archived -> "Kararı görüntüle"
                                    item.kind == "signature" -> "Gönderilemeyen imzayı düzelt"
                                    item.kind == "photo" -> "Gönderilemeyen fotoğrafı düzelt"
                                    item.kind == "visit" -> "Ziyareti güncel veriyle düzelt"
                                    else -> "İşi güncel veriyle düzelt"
                                }
                            )
                        }
                    }
                }
            }
            // The toggle is offered only when at least one archived item exists.
            if (items.any { it.archived }) KobiTextButton({ showArchived = !showArchived }) {
                Text(if (showArchived) "Karar geçmişini gizle" else "Karar geçmişini göster")
            }
        }
    }
    // Keying on the operation discards all remembered dialog state when a different item is
    // opened, so nothing from the previous comparison leaks into the next one.
    reviewed?.let { item ->
        key(item.operation) {
            // The Boolean passed to close is ignored here. Any close clears `reviewed`, which
            // shows the list again.
            ServiceEvidenceReviewDialog(base, scope, item) { reviewed = null }
        }
    }
    editing?.let { ticket ->
        Dialog({ editing = null }, DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize()) {
                ServiceEvidenceEditorContent(ticket, editor)
            }
        }
    }
}

/**
 * Shows the device's queued command next to the server snapshot and offers two decisions: keep the
 * server state, or prepare the original evidence again against the current ticket. The decision
 * runs only after the confirmation dialog.
 */
@Composable
private fun ServiceEvidenceReviewDialog(
    base: String,
    scope: MobileSessionScope,
    item: ServiceEvidenceReview.Item,
    close: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The review result is keyed on source plus operation. The other holders rely on the
    // surrounding key() to be reset.
    val reviewState = remember(item.id()) { mutableStateOf<JsonObject?>(null) }
    var review by reviewState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val completedState = remember { mutableStateOf(false) }
    var completed by completedState
    val confirmationState = remember { mutableStateOf<Boolean?>(null) }
    var confirmation by confirmationState
    val signerState = remember { mutableStateOf("") }
    val confirmedState = remember { mutableStateOf(false) }
    val strokesState = remember { mutableStateOf<List<List<Offset>>>(emptyList()) }
    var stroke by remember { mutableStateOf<List<Offset>>(emptyList()) }
    // This is the body of the command rebuilt for the item. If it cannot be built or has no
    // "body", it is null and the device section is not shown.
    val original = remember(item) {
        runCatching {
            ServiceEvidenceReview.command(context, base, scope, item).getAsJsonObject("body")
        }.getOrNull()
    }

    // The comparison loads once for each base, scope and item. It fills the same state holders
    // that the manual reload button further down uses.
    LaunchedEffect(base, scope, item) {
        LoadReviewSuspend(context, base, scope, item, busyState, errorState, reviewState, confirmedState, strokesState, completedState).run()
    }
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("${item.title} · SV-${item.ticket}", style = MaterialTheme.typography.titleMedium)
            Text(
                "Özgün imza, fotoğraf ve konumlar değiştirilmez. Kararınız geçmişte saklanır.",
                style = MaterialTheme.typography.bodySmall
            )
            if (busy) CircularProgressIndicator()
            if (completed) Text("Sunucudaki kayıt veya önceki karar alındı. Özgün cihaz kanıtı arşivde korundu.")
            if (original != null) {
                Text("Cihazdaki kayıt", style = MaterialTheme.typography.titleSmall)
                // Only fields that are present and not JSON null are shown, each as "label:
                // value". A record without a caption, for example, shows no caption line.
                for ((name, label) in listOf(
                    "workNote" to "Yapılan iş",
                    "note" to "İşlem notu",
                    "signerName" to "İmzalayan",
                    "signedAtUtc" to "İmza zamanı",
                    "caption" to "Fotoğraf açıklaması",
                    "queuedAtUtc" to "Konum zamanı"
                )) {
                    original.get(name)?.takeUnless { it.isJsonNull }?.let { Text("$label: ${it.asString}") }
                }
                // For photos only the count is shown, not the images.
                original.getAsJsonArray("photos")?.let { Text("Fotoğraf: ${it.size()}") }
                original.get("content")?.takeUnless { it.isJsonNull }?.let { content ->
                    val bitmap = remember(content.asString) {
                        runCatching {
                            val bytes = Base64.decode(content.asString, Base64.DEFAULT)
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        }.getOrNull()
                    }
                    bitmap?.let {
                        Image(it.asImageBitmap(), "Özgün fotoğraf", Modifier.fillMaxWidth().heightIn(max = 180.dp))
                    }
                }
            }
            // This section appears only after a comparison has been stored. It expects
            // snapshot.detail.ticket to be present in the response.
            review?.let { data ->
                val snapshot = data.getAsJsonObject("snapshot")
                val detail = snapshot.getAsJsonObject("detail")
                val ticket = detail.getAsJsonObject("ticket")
                HorizontalDivider()
                Text("Sunucudaki güncel fiş", style = MaterialTheme.typography.titleSmall)
                for ((name, label) in listOf(
                    "customerName" to "Müşteri",
                    "description" to "İş detayı",
                    "serialNumber" to "Seri no",
                    "serviceAddress" to "Adres"
                )) {
                    ticket.get(name)?.takeUnless { it.isJsonNull }?.let { Text("$label: ${it.asString}") }
                }
                // Only history entries whose action is the work-record label are listed. A missing
                // or null note prints an empty value.
                detail.getAsJsonArray("history")
                    ?.map { it.asJsonObject }
                    ?.filter { it.get("action").asString == "İş kaydı" }
                    ?.forEach { Text("Güncel yapılan iş: ${it.get("note")?.takeUnless { note -> note.isJsonNull }?.asString ?: ""}") }
                // These counts are for the server ticket, and they may differ from the photo count
                // in the device section above.
                val photos = detail.getAsJsonArray("photos")?.size() ?: 0
                Text("Sunucudaki fotoğraf: $photos · İmza: ${detail.getAsJsonArray("signatures")?.size() ?: 0}")
                snapshot.getAsJsonArray("commerce")?.forEach { element ->
                    val row = element.asJsonObject
                    Text("Belge ${row.get("number")?.takeUnless { it.isJsonNull }?.asString ?: ""} · ${row.get("total")} ${row.get("currencyCode")?.takeUnless { it.isJsonNull }?.asString ?: ""}")
                }
                // "partial" marks a visit whose movement already exists on the server while the
                // rest of the completion is still pending.
                if (data.get("partial")?.asBoolean == true) {
                    Text("Ziyaret hareketi sunucuda var; kalan tamamlama işlemi bekliyor. Sunucuyu seçmek kayıtlı hareketi geri almaz.")
                }
                if (item.kind in listOf("signature", "visit")) {
                    Text(
                        "Sahada alınan müşteri onayı ve özgün işlem korunur. Gün sonunda tekrar onay alınmaz.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Text(
                    "Sunucuyu kullan: bekleyen cihaz işlemini arşivler. Sunucuda kayıtlı kanıtları silmez.",
                    style = MaterialTheme.typography.bodySmall
                )
                // This branch and the one at the next check are exact opposites, so exactly one
                // decision layout is shown. Photo, signature or visit items with canReconfirm true
                // get two buttons. Every other case, including a missing flag or a work item, gets
                // only the server button.
                if (item.kind in listOf("photo", "signature", "visit") && data.get("canReconfirm")?.asBoolean == true) {
                    Text(
                        when (item.kind) {
                            "visit" -> "Sahada onaylanmış ziyaret aynı içerik ve kanıtlarla gönderime hazırlanır."
                            "photo" -> "Özgün fotoğraf yeni işlem kimliğiyle güncel fişe hazırlanır."
                            else -> "Özgün imza yalnız sahada onaylanan işlemin kanıtı olarak korunur."
                        },
                        style = MaterialTheme.typography.bodySmall
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The value stored in confirmationState decides which text the
                        // confirmation dialog below shows. Buttons are disabled while a load or
                        // decision is running.
                        KobiOutlinedButton(SetConfirmationFalse(confirmationState), Modifier.weight(1f), !busy) { Text("Sunucuyu kullan") }
                        KobiButton(SetConfirmationTrue(confirmationState), Modifier.weight(1f), !busy) { Text("Güncel fişe hazırla") }
                    }
                }
                if (item.kind !in listOf("photo", "signature", "visit") || data.get("canReconfirm")?.asBoolean != true) {
                    KobiOutlinedButton(SetConfirmationFalse(confirmationState), enabled = !busy) { Text("Sunucuyu kullan") }
                }
                // Runs the same comparison again. It first clears the previous review, the
                // confirmation flags and the strokes.
                KobiTextButton(
                    LaunchLoadReview(coroutineScope, context, base, scope, item, busyState, errorState, reviewState, confirmedState, strokesState, completedState),
                    enabled = !busy
                ) { Text("Yeniden karşılaştır") }
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            KobiTextButton({ close(false) }, enabled = !busy) { Text("Kapat") }
        }
    }
    // A non-null confirmation opens the alert. When true, the original evidence is archived and a
    // new record is prepared from the current ticket. When false, the device operation is
    // withdrawn from sending and archived.
    confirmation?.let { repeat ->
        AppAlertDialog(
            onDismissRequest = ClearConfirmation(confirmationState),
            confirmButton = {
                KobiTextButton(
                    DecideAndLaunch(
                        coroutineScope, confirmationState, busyState, item, repeat, context, base, scope, close,
                        signerState, confirmedState, strokesState, reviewState, errorState
                    )
                ) { Text("Onayla") }
            },
            dismissButton = { KobiTextButton(ClearConfirmation(confirmationState)) { Text("Vazgeç") } },
            title = { Text("Kararı onaylayın") },
            text = {
                Text(
                    if (repeat) "Özgün kanıt arşivlenecek. Yeni kayıt güncel fişe göre hazırlanacak; gönderimde tüm kontroller yeniden yapılacak."
                    else "Bu cihaz işlemi gönderimden çekilip şifreli arşivde korunacak. Sunucudaki mevcut kayıtlar değişmeyecek."
                )
            }
        )
    }
}

// Compares the queued device record with the current server state.
internal suspend fun loadReview(
    context: Context,
    base: String,
    scope: MobileSessionScope,
    item: ServiceEvidenceReview.Item,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    review: MutableState<JsonObject?>,
    confirmed: MutableState<Boolean>,
    signatureStrokes: MutableState<List<List<Offset>>>,
    completed: MutableState<Boolean>
) {
    // Every per-review state is reset before the request, so a reload never shows stale comparison
    // data or signature strokes while it runs.
    busy.value = true
    error.value = null
    review.value = null
    confirmed.value = false
    signatureStrokes.value = emptyList()
    try {
        val result = ServiceEvidenceReview.review(context, base, scope, item)
        // A response carrying "resolution", or "applied" set to true, means the matter is already
        // settled. In that case `completed` is set and `review` stays null, which hides the
        // comparison and the decision buttons. Any other response becomes the comparison.
        if (result.has("resolution") || result.get("applied")?.asBoolean == true) completed.value = true
        else review.value = result
    } catch (e: Exception) {
        // On any exception the message comes from userMessage with a fallback text. The finally
        // block clears busy whether the request succeeded or failed.
        error.value = userMessage(e, "Kanıt karşılaştırılamadı. Özgün kayıt korundu.")
    } finally {
        busy.value = false
    }
}

// Identifies one queued evidence operation across recompositions.
internal fun ServiceEvidenceReview.Item.id() = source + operation

/**
 * Wraps BusinessSyncStatus with a heading and instructions, passing onReviewActive straight
 * through.
 */
@Composable
fun FieldTransferReviewContent(
    onReviewActive: (Boolean) -> Unit = {}
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("İnceleme gereken kayıtlar", style = MaterialTheme.typography.titleMedium)
        Text(
            "Gönderilemeyen kaydı güncel sunucu bilgileriyle karşılaştırın. Kararınızı verdikten sonra Tekrar gönder ile devam edin.",
            style = MaterialTheme.typography.bodySmall
        )
        BusinessSyncStatus(false, true, onReviewActive)
    }
}

/**
 * Full-screen transfer dialog that switches between the transfer card and the review list in one
 * scrolling column, with a fixed button below it to return.
 */
@Composable
fun FieldTransferDialog(
    busy: Boolean,
    step: Int,
    message: String?,
    synchronizing: Boolean = false,
    retry: () -> Unit,
    close: () -> Unit
) {
    // Becomes true when the card's review callback fires. After that it follows whatever value the
    // review content reports through its callback.
    var reviewInDialog by remember { mutableStateOf(false) }
    val reviewScroll = rememberScrollState()
    // Each switch between the card and the review list scrolls back to the top, so the new content
    // starts at its beginning.
    LaunchedEffect(reviewInDialog) {
        reviewScroll.animateScrollTo(0)
    }
    Dialog(
        {
            // Back presses and outside taps do nothing while busy or while the review list is
            // shown. The explicit close controls are blocked only while busy.
            if (!busy && !reviewInDialog) close()
        },
        DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            Modifier.fillMaxWidth(.94f).fillMaxHeight(.94f),
            MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.background
        ) {
            Column(Modifier.fillMaxSize().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(Modifier.weight(1f).verticalScroll(reviewScroll), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(
                            "Çıkış $step",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = .78f),
                            fontWeight = FontWeight.SemiBold
                        )
                        IconButton(onClick = close, enabled = !busy) {
                            Icon(Icons.Filled.Close, contentDescription = "Çıkış işlemini gizle")
                        }
                    }
                    // The step number and the close icon stay visible in both modes. Only the body
                    // below them changes.
                    if (reviewInDialog) FieldTransferReviewContent { reviewInDialog = it }
                    else FieldTransferCard(
                        busy = busy,
                        step = step,
                        message = message,
                        synchronizing = synchronizing,
                        showDetails = true,
                        retry = retry,
                        review = { reviewInDialog = true },
                        close = close
                    )
                }
                // Sits outside the scrolling column, so it stays reachable however long the review
                // list grows.
                TextButton(close, enabled = !busy) { Text("Saha işlemlerine dön") }
            }
        }
    }
}

