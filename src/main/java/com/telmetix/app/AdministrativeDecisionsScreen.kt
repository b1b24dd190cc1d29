/*
 * Shows a paged list of mobile preview decisions and, once one is selected, its detail plus a
 * confirmed save action. The composable keys its remembered state on the server, session and
 * selection, so switching any of them drops old data, reason text, error and message. A single
 * LaunchedEffect fetches either the list page or the selected detail, and bumping refresh reruns
 * it after a save. Network results, both loads and the save, are applied only if the server and
 * session captured when the work began are still current.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sText
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdministrativeDecisionsScreen(initialId: String?, initialPage: Int, back: () -> Unit) {
    val baseURL = ApiProvider.baseURL
    val currentScope = ApiProvider.currentScope
    val scope = rememberCoroutineScope()
    val selectedState = remember(baseURL, currentScope, initialId) { mutableStateOf<String?>(initialId) }; var selected by selectedState
    // The page is clamped before use, so an initial page of 0 starts at 1 and 200000 starts at
    // 100000.
    val pageState = remember(baseURL, currentScope, initialPage) { mutableIntStateOf(initialPage.coerceIn(1, 100_000)) }; var page by pageState
    // Keying on selected and page clears data on every navigation, so the previous list or detail
    // is never shown under the new selection.
    val dataState = remember(baseURL, currentScope, selected, page) { mutableStateOf<JsonObject?>(null) }; var data by dataState
    val reasonState = remember(baseURL, currentScope, selected) { mutableStateOf("") }; var reason by reasonState
    val loadingState = remember { mutableStateOf(true) }; var loading by loadingState
    val submittingState = remember { mutableStateOf(false) }; var submitting by submittingState
    val confirmState = remember { mutableStateOf(false) }; var confirm by confirmState
    val errorState = remember(baseURL, currentScope, selected) { mutableStateOf<String?>(null) }; var error by errorState
    val messageState = remember(baseURL, currentScope, selected) { mutableStateOf<String?>(null) }; var message by messageState
    val refreshState = remember { mutableIntStateOf(0) }; var refresh by refreshState
    BackHandler {
        if (submitting) return@BackHandler
        // When the screen was opened directly on initialId, back leaves the screen instead of
        // returning to a list that was never shown.
        if (selected != null && selected != initialId) selected = null else back()
    }
    // Any key change, including a refresh increment, cancels the running load and starts a new
    // one.
    LaunchedEffect(baseURL, currentScope, selected, page, refresh) {
        loading = true
        error = null
        try {
            val api = ApiProvider.api
            // With no selection, the paged list for the current page is fetched instead of a
            // detail.
            val value = selected?.let { api.administrativeMobileDecision(it) }
                ?: api.administrativeMobileDecisions(page)
            // Results are applied only while the same server and session are still active.
            if (baseURL == ApiProvider.baseURL && currentScope == ApiProvider.currentScope) data = value
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so a superseded load is not reported as a user-facing
            // error.
            throw cause
        } catch (cause: Exception) {
            // A failure from a server or session that is no longer current is dropped silently.
            if (baseURL == ApiProvider.baseURL && currentScope == ApiProvider.currentScope) {
                error = userMessage(cause, "Mobil kararlar yüklenemedi.")
            }
        } finally {
            // Runs on success, failure and cancellation, so the refresh button is re-enabled in
            // every case.
            loading = false
        }
    }
    Scaffold(topBar = {
        TopAppBar(title = { if (data.overrideShape()) AdministrativeDecisionsTitle(selectedState)() else Text(selected?.let { "Mobil önizleme karar $it" } ?: "Mobil önizleme kararları") }, navigationIcon = {
            IconButton(
                enabled = !submitting,
                onClick = { if (submitting) return@IconButton
                    if (selected != null && selected != initialId) selected = null else back()
                },
            ) { AdministrativeDecisionsBackGlyph() }
        }, actions = {
            IconButton(onClick = { refresh++ }, enabled = !loading && !submitting) { AdministrativeDecisionsRefreshGlyph() }
        })
    }) { inset ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inset),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A decision answered with its values and device receipts (or a list of rows) is the list body's.
            if (data.overrideShape()) return@LazyColumn AdministrativeDecisionsListContent(loadingState, submittingState, errorState, messageState, dataState, selectedState, pageState, reasonState, confirmState)(this)
            item {
                AdministrativeDecisionsStateCard(loading, null, error)
                AdministrativeDecisionsMessage(message)
            }
            if (selected == null) {
                // A row without an id is keyed by its index, so the list still renders.
                items(data?.array("items")?.size ?: 0, key = { data?.array("items")?.get(it)?.text("id") ?: it }) { row ->
                    val item = data?.array("items")?.get(row) ?: return@items
                    // Selecting a row resets the selection-keyed state and triggers the detail
                    // load through the effect.
                    AdministrativeDecisionCard(item) { selected = item.text("id") }
                }
                item {
                    // Changing the page re-keys data to null, which reloads through the effect.
                    AdministrativeDecisionsPager(page, data?.int("totalPages")) { page = it }
                }
            } else {
                val detail = data
                val decision = detail?.obj("decision")
                // While a detail is loading, data is null, so only the state card is shown.
                if (detail != null && decision != null) {
                    item {
                        // A missing availability flag is displayed as available.
                        AdministrativeDecisionDetailCard(decision, detail.bool("availability", true))
                    }
                    item {
                        AdministrativeDecisionActionCard(decision, reason, loading, submitting) { reason = it }
                    }
                    item {
                        AdministrativeDecisionReasonCard(reason, decision.int("decisionCode"))
                    }
                    item {
                        // Submitting is enabled only when availability is exactly true, so a
                        // missing flag blocks the save even though the detail shows it as
                        // available.
                        AdministrativeDecisionsDangerButton(
                            loading || submitting || !detail.bool("availability"),
                            { confirm = true },
                        )
                    }
                }
            }
        }
    }
    if (confirm && currentScope != null && data.overrideShape()) {
        AlertDialog(
            onDismissRequest = AdministrativeDecisionsDismiss(confirmState),
            confirmButton = { TextButton(onClick = AdministrativeDecisionsSubmit(scope, confirmState, selectedState, dataState, baseURL, currentScope, submittingState, errorState, reasonState, messageState, refreshState)) { Text("Geçersiz kıl") } },
            dismissButton = { TextButton(onClick = AdministrativeDecisionsDismiss(confirmState)) { Text("Vazgeç") } },
            title = { Text("Mobil kararı geçersiz kıl") },
            text = { Text("Karar yazılan gerekçeyle geçersiz kılınsın mı?") },
        )
    } else if (confirm) {
        // The save reads data and selected at tap time, so a later refresh cannot change the
        // command being sent.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = {
                    val origin = baseURL
                    val identity = currentScope
                    if (origin != ApiProvider.baseURL || identity != ApiProvider.currentScope || submitting) return@TextButton
                    val item = data ?: return@TextButton
                    val decision = item.obj("decision") ?: return@TextButton
                    val decisionId = decision.text("id") ?: selected ?: return@TextButton
                    confirm = false; submitting = true; error = null; message = null
                    scope.launch {
                        val result = runCatching {
                            // Candidate lines and member ids are sorted before joining, so array
                            // order does not change the hash; for example member ids b, a and a
                            // blank one join as a|b.
                            ApiProvider.api.submitAdministrativeDecisionPreviewResult(
                                decisionId,
                                MobileAdministrativeDecisionCommand(
                                    candidateSha256 = item.array("candidates")?.mapNotNull { it.text("candidateDecisionId") + ":" + it.text("confidence") + ":" + it.text("isSelected") + ":" + it.text("interpretation") + ":" + it.text("confidenceBilgisi") }?.sorted()?.joinToString("|").orEmpty().sha256(),
                                    memberSetSha256 = item.array("evidenceMembers")?.mapNotNull { it.text("id") }?.filterNot(String::isBlank)?.sorted()?.joinToString("|").orEmpty().sha256(),
                                    summarySha256 = item.array("recentAudit")?.price()?.sha256(),
                                    revisionConflictCount = item.array("recentAudit")?.size ?: 0,
                                    decisionSummary = reason.trim().nullable().orEmpty(),
                                    idempotencyKey = UUID.randomUUID().toString(),
                                    expectedDecisionRevision = decision.int("mobileDecisionRevision"),
                                    savedByUserId = item.obj("session")?.text("id"),
                                    confirmed = true,
                                ),
                            )
                        }
                        // submitting is always cleared; the outcome is applied only when the
                        // captured server and session are still active.
                        submitting = false
                        if (origin == ApiProvider.baseURL && identity == ApiProvider.currentScope) {
                            result.onSuccess {
                                // A successful save shows the receipt and reloads the detail so
                                // the next save sends the new expected revision.
                                message = decisionReceipt(it, "SMS alınmadan yalnızca mobil önizleme kararı alındı; kurum yabancı kaydı değişmedi.")
                                refresh++
                            }.onFailure { error = userMessage(it, "Mobil karar kaydedilemedi.") }
                        }
                    }
                }) { Text("Kaydet") }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) { Text("Vazgeç") }
            },
            title = { Text("Mobil önizleme kararı") },
            text = { Text("Karar kaydedilsin mi?") },
        )
    }
}

/**
 * An accepted value of true or false yields the SMS confirmation or rejection text, and any other
 * value, including a missing one, yields the pending text.
 */
internal fun decisionReceipt(row: JsonObject, pending: String): String =
    when (row.sText("accepted")) { "true" -> "SMS ile onaylandı"; "false" -> "SMS ile reddedildi"; else -> pending }

private fun JsonObject?.overrideShape(): Boolean = this?.has("values") == true || this?.has("rows") == true
