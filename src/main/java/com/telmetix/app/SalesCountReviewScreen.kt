/*
 * Shows either the list of sales staff end-of-day counts or one count's detail, depending on
 * whether the selected id is null, and lets a permitted user approve or reject a count. Most state
 * is remembered against the selected id, the session scope and the base URL, so changing any of
 * these drops the loaded data, note, query, message and pending confirmation. A LaunchedEffect
 * loads the active view and runs again whenever refreshKey is bumped, which the retry banner, the
 * toolbar and a successful save each do. Decisions go through a confirmation dialog that calls
 * submit, and load or save results are applied only while isCurrent still holds.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sArray
import com.telmetix.app.data.sDouble
import com.telmetix.app.data.sLong
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun SalesCountReviewScreen(initialId: Long?, close: () -> Unit) {
    // Both values are read at composition and used as remember and effect keys, so a session or
    // server switch resets the screen state and restarts loading.
    val scope = ApiProvider.currentScope; val base = ApiProvider.baseURL
    val actionScope = rememberCoroutineScope()
    // Starts at initialId, and is reset to it when the session or server changes.
    var selectedId by remember(initialId, scope, base) { mutableStateOf(initialId) }
    var data by remember(selectedId, scope, base) { mutableStateOf<JsonObject?>(null) }
    var error by remember(selectedId, scope, base) { mutableStateOf<String?>(null) }
    val noteState = remember(selectedId, scope, base) { mutableStateOf("") }
    var note by noteState
    var query by remember(selectedId, scope, base) { mutableStateOf("") }
    var message by remember(selectedId, scope, base) { mutableStateOf<String?>(null) }
    val confirmState = remember(selectedId, scope, base) { mutableStateOf<Pair<String, String>?>(null) }
    var confirmAction by confirmState
    // Not keyed, so a save in progress keeps blocking back and resubmission even if the selection
    // changes before it finishes.
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    var refreshKey by remember { mutableIntStateOf(0) }
    // A snapshot of the selection that the closures below capture for this composition.
    val id = selectedId
    // Results are applied only while the session and server are unchanged.
    fun isCurrent(candidate: MobileSessionScope, url: String) = candidate == ApiProvider.currentScope && url == ApiProvider.baseURL
    // Ignored while saving. A detail opened from the list returns to the list, and the screen's
    // entry view closes it: opened with initialId null, tapping row 5 and then pressing back shows
    // the list again, while opened with initialId 5, back closes.
    val back = { if (!saving) if (id == initialId) close() else selectedId = null }
    BackHandler(onBack = back)

    LaunchedEffect(id, scope, base, refreshKey) {
        error = null
        try {
            // A null id loads the list, and any other id loads that single count.
            val loaded = if (id == null) ApiProvider.api.salesCountReviews() else ApiProvider.api.salesCountReview(id)
            if (isCurrent(scope, base)) data = loaded
        } catch (exception: CancellationException) {
            // Rethrown so that cancelling the effect on a key change is not shown as a load error.
            throw exception
        } catch (exception: Exception) {
            if (isCurrent(scope, base)) error = userMessage(exception, "Sayım yüklenemedi.")
        }
    }
    fun submit(action: String) {
        val current = data
        // Does nothing without loaded detail data, with a stale session, or while another save is
        // running, so a double tap cannot send twice.
        if (current == null || id == null || !isCurrent(scope, base) || saving) return
        saving = true; error = null
        actionScope.launch {
            try {
                // The version and token come from the loaded detail, so a submit is tied to the
                // exact copy the user saw.
                val body = mapOf("action" to action, "version" to current.sText("version"), "note" to note)
                val response = ApiProvider.api.saveSalesCountReview(id, current.sText("token"), body)
                if (isCurrent(scope, base)) {
                    // Clearing data and bumping refreshKey reloads the detail, which shows the new
                    // decision state under the server's message.
                    message = response.sText("message"); data = null; note = ""; refreshKey += 1
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                if (isCurrent(scope, base)) error = userMessage(exception, "Sayım kararı kaydedilemedi.")
            } finally {
                // Runs even when the result is discarded as stale, so the buttons never stay
                // locked.
                saving = false
            }
        }
    }

    Scaffold(topBar = {
        PremiumTopBar(if (id == null) "Satış personeli sayımları" else "Gün sonu sayımı", back)
    }) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            message?.let { item { InfoBanner(it) } }
            // The retry action reruns the load by bumping refreshKey.
            error?.let { item { ErrorBanner(it) { refreshKey += 1 } } }
            data?.let { current ->
                if (id == null) {
                    val reviews = current.sArray("rows").mapNotNull { it.asJsonObject }
                    item { DataToolbar(query, { query = it }, "Personel, telefon veya durum ara") { refreshKey += 1 } }
                    // A blank query keeps every row; otherwise a row stays if its name, phone or
                    // status text contains the query, ignoring case.
                    val visible = reviews.filter { review -> query.isBlank() || sequenceOf(review.sText("person_name"), review.sText("phone"), review.sText("status_text")).any { it.contains(query, true) } }
                    item { SectionTitle("${visible.size} kayıt") }
                    if (visible.isEmpty()) item { EmptyState("Gün sonu sayımı bulunmuyor.") }
                    // Rows are keyed by id, so the list must not hold two rows with the same id.
                    items(visible, key = { it.sLong("id") }) { review ->
                        GlassCard(onClick = { selectedId = review.sLong("id") }) {
                            ListRow(review.sText("person_name"), "${review.sText("business_date")} • ${review.sText("phone")} • ${review.sText("summary")}", salesCountStatus(review.sLong("status")), null, review)
                        }
                    }
                } else {
                    // The last action shows the reviewer's name, or the actor when that name is
                    // blank.
                    item { GlassCard { CompactDetailRow("Personel", current.sText("person_name")); CompactDetailRow("Telefon", current.sText("phone")); CompactDetailRow("Tarih", current.sText("business_date")); CompactDetailRow("Durum", current.sText("status_text")); CompactDetailRow("Son işlem", "${current.sText("reviewed_by_name").ifBlank { current.sText("actor") }} • ${current.sText("reviewed_at")}"); CompactDetailRow("Açıklama", current.sText("note")) } }
                    val classes = current.sObject("classification"); item { SectionTitle("Durum sınıflandırması") }; item { GlassCard { listOf("closed_product_count" to "Kapalı ürün", "receivable_count" to "Alacak", "open_error_count" to "Açık hata", "signed_error_count" to "İşaretli hata", "unassigned_count" to "Atamasız", "held_count" to "Beklemede", "sent_count" to "Gönderildi").forEach { (key, label) -> CompactDetailRow(label, "${classes.sLong(key)} kayıt") } } }
                    // A positive difference_sold_qty is labelled "Eksik" in red; zero or negative
                    // falls to "Fazla" in amber, so 2.0 gives "Eksik" and -1.5 gives "Fazla".
                    val differences = current.sArray("differences").mapNotNull { it.asJsonObject }; item { SectionTitle("${differences.size} ürün farkı") }; if (differences.isEmpty()) item { EmptyState("Ürün farkı bulunmuyor.") }; items(differences) { difference -> GlassCard { ListRow(difference.sText("product"), "${difference.sText("barcode")} • Beklenen ${difference.sDouble("expected_sold_qty").money()} • Sayılan ${difference.sDouble("counted_qty").money()} • ${difference.sDouble("difference_sold_qty").signedMoney()}", if (difference.sDouble("difference_sold_qty") > 0) "Eksik" else "Fazla", if (difference.sDouble("difference_sold_qty") > 0) Color(0xfff87171) else Color(0xfffbbf24), difference) } }
                    // The decision form appears only while no decision is recorded and the server
                    // sends can_decide as true; a missing flag hides it.
                    if (current.sText("decision").isBlank() && current.getAsJsonPrimitive("can_decide")?.asBoolean == true) {
                        item { SectionTitle("Karar") }
                        // Neither button saves directly: each opens the confirmation dialog with
                        // an action code and title. Reject ignores taps while the note is blank,
                        // and approve is disabled then.
                        item { GlassCard { AppInputField(note, { note = it }, label = "Açıklama zorunludur.", minLines = 3); Spacer(Modifier.height(10.dp)); Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { SecondaryPillButton("Reddet", modifier = Modifier.weight(1f)) { if (note.isNotBlank()) confirmAction = "reject" to "Sayım reddedilsin mi?" }; PrimaryPillButton("Onayla", loading = saving, enabled = note.isNotBlank(), modifier = Modifier.weight(1f)) { confirmAction = "approve" to "Sayım onaylansın mı?" } } } }
                    } else if (current.sLong("status") == 2L) {
                        // An approved count's debt is taken back with a note ("Borcu geri al").
                        item { SalesCountReviewNoteItem(noteState, 2L, confirmState, savingState) }
                    }
                    // Leaves empty space below the last card.
                    item { Spacer(Modifier.height(72.dp)) }
                }
            }
        }
    }

    // The pair holds the action code sent to the server and the dialog title; confirming clears
    // the dialog before calling submit.
    confirmAction?.let { (action, title) -> AppAlertDialog(onDismissRequest = { confirmAction = null }, confirmButton = { TextButton(onClick = { confirmAction = null; submit(action) }) { Text("Evet") } }, dismissButton = { TextButton(onClick = { confirmAction = null }) { Text("İptal") } }, title = { Text(title) }) }
}

/**
 * Only 1, 2 and 3 have their own labels; any other value, including 0, is shown as "Geri alındı".
 */
fun salesCountStatus(status: Long) = when (status) { 1L -> "Onay bekliyor"; 2L -> "Onaylandı"; 3L -> "Reddedildi"; else -> "Geri alındı" }
