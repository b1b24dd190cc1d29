/*
 * Shows one sales visit document and lets the user check, print, report or cancel it. It picks the
 * document from visitDocuments(permissions) and, when possible, loads a fresh server copy into
 * remote. Every shown field prefers that server copy and falls back to the phone's own record. The
 * reason, together, confirm, busy, error and posted state holders are handed to the cancel and
 * reject helpers, so those helpers change the same values this page reads. Each server result is
 * checked against the scope and base URL captured when the page was composed before it is kept.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// Document page of the sales visit workspace: loads the chosen visit document, shows its
// details, linked documents and cancellation controls, and the cancellation dialog.
@Composable
fun SalesVisitDocumentPage(operation: String, customer: JsonObject, permissions: Set<String>, back: () -> Unit, changed: () -> Unit) {
    // The operation match ignores case, and null means no match; a null document shows "Belge
    // bulunamadı." and suppresses both dialogs.
    val document = visitDocuments(permissions).firstOrNull { it.operation.equals(operation, true) }
    // The scope and base URL captured here are compared with ApiProvider's current values after
    // each call returns, so a late response for another scope or server is dropped.
    val currentScope = ApiProvider.currentScope
    val base = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    val localScope = LocalContext.current
    // Only this state is also keyed on scope and base URL, so switching either one resets the
    // server copy to null; the other states reset only when operation changes.
    val posted = remember(operation, currentScope, base) { mutableStateOf<JsonObject?>(null) }
    var remote by posted
    val reasonState = remember(operation) { mutableStateOf("") }
    var reason by reasonState
    val togetherState = remember(operation) { mutableStateOf(false) }
    var together by togetherState
    val confirmState = remember(operation) { mutableStateOf(false) }
    val confirm by confirmState
    val errorState = remember(operation) { mutableStateOf<String?>(null) }
    var error by errorState
    val busyState = remember(operation) { mutableStateOf(false) }
    val busy by busyState
    val usageMode by MobileUsagePolicy.mode.collectAsState()
    // Incrementing this counter, which only happens after a direct report, reruns the fetch effect
    // because it is one of the effect's keys.
    var refresh by remember(operation) { mutableIntStateOf(0) }
    val abandonState = remember(operation) { mutableStateOf(false) }
    // The list is empty while remote is null, so the linked-document card and the dialog's linked
    // rows appear only after a server copy has loaded.
    val linkedDocuments = remote?.let { sRows(it, "linkedDocuments") }.orEmpty()
    // A change to any key cancels the running fetch and starts a new one.
    LaunchedEffect(operation, currentScope, base, document?.serverId, usageMode, refresh) {
        // Without a scope, without a server id (a missing document counts as 0) or in offline
        // mode, the stale copy is cleared and nothing is requested.
        if (currentScope == null || (document?.serverId ?: 0L) <= 0L || usageMode == MobileUsageMode.Offline) {
            remote = null
            return@LaunchedEffect
        }
        try {
            val response = ApiProvider.api.salesVisitDocument(operation)
            if (ApiProvider.currentScope == currentScope && ApiProvider.baseURL == base) remote = response
        } catch (exception: Exception) {
            // Cancellation is rethrown so that a restart or leaving the page is not reported as a
            // failed load.
            if (exception is CancellationException) throw exception
            error = "Güncel belge ayrıntıları alınamadı."
        }
    }
    SalesFieldPage(document?.title ?: "Doküman", back = back) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (document == null) {
                Text("Belge bulunamadı.")
            } else {
                // Each value comes from the server copy when one is loaded and from the local
                // document otherwise.
                val number = remote?.let { sText(it, "number") } ?: document.number
                val total = remote?.let { sDecimal(it, "total") } ?: document.amount
                // The status reads "İptal edildi" only when the server says so; otherwise the
                // local status is shown even when a server copy exists.
                val displayStatus = if (remote?.let { sBool(it, "isCancelled") } == true) "İptal edildi" else document.status
                val lines = remote?.let { sRows(it, "lines") } ?: sRows(document.body, "lines")
                // The info card lists number, status and total, followed by whatever rows
                // document.terms adds for the current server copy.
                SalesInfoCard(sText(customer, "customerName"), listOf("Belge no" to number, "Durum" to displayStatus, "Toplam" to sfMoney(total!!)) + document.terms(remote))
                lines.forEach { line ->
                    val product = sText(line, "productName").ifBlank { "Ürün #" + sId(line, "productId") }
                    // Blank parts are dropped before joining, so "3" and "kg" give "3 kg" and a
                    // blank unit gives just "3".
                    val quantity = listOf(sText(line, "quantity"), sText(line, "unitSymbol")).filter { it.isNotBlank() }.joinToString(" ")
                    Text(product + " · " + quantity)
                }
                (remote?.let { sText(it, "note") } ?: sText(document.body, "note"))?.takeIf { it.isNotBlank() }?.let { Text(it) }
                if (linkedDocuments.isNotEmpty()) {
                    // Sale documents list linked collections; every other kind lists linked
                    // invoices.
                    SalesInfoCard(if (document.kind == "sale") "Bağlı tahsilatlar" else "Bağlı faturalar", linkedDocuments.map { sText(it, "number") to sfMoney(sDecimal(it, "amount")) })
                }
                // A cancel flag from either side hides every action below.
                val cancelled = document.cancelled || remote?.let { sBool(it, "isCancelled") } == true
                // A document the server refused holds back every later send: it is resolved on the
                // server or given up on the phone, and the queue moves on.
                if (!cancelled && document.serverId <= 0L && sBool(document.local, "rejected")) {
                    // Shows the rejection message stored with the local record.
                    Text(sText(document.local, "message"), color = MaterialTheme.colorScheme.error)
                    SalesRejectedAction(document.local, changed)
                    // This only opens the abandon dialog; the abandon itself runs from that
                    // dialog's confirm button.
                    KobiTextButton(onClick = { abandonState.value = true }) { Text("Cihazda vazgeç") }
                }
                if (!cancelled) {
                    // "Durum" checks the server's status; "Yazdır" checks it too and prints the document.
                    val report = { print: Boolean ->
                        scope.launch {
                            try {
                                val response = ApiProvider.api.salesVisitDocument(operation)
                                if (ApiProvider.currentScope == currentScope && ApiProvider.baseURL == base) remote = response
                                // The report uses the response fetched just above.
                                postReport(localScope, currentScope, base, document, customer, sText(response, "number"), if (sBool(response, "isCancelled")) "İptal edildi" else document.status, sDecimal(response, "total"), sRows(response, "lines"), null, print)
                            } catch (exception: Exception) {
                                if (exception is CancellationException) throw exception
                                error = "Durum bilgisi alınamadı."
                            }
                        }
                    }
                    KobiTextButton(onClick = { report(false) }) { Text("Durum") }
                    KobiTextButton(onClick = { report(true) }) { Text("Yazdır") }
                    // Remote cancelling is offered only when a loaded server copy allows it, so it
                    // stays false while remote is null.
                    val canCancelRemotely = remote?.let { sBool(it, "canCancel") } == true
                    if (document.canCancelLocally || canCancelRemotely) {
                        // The reset action receives the reason, posted, together and confirm
                        // holders; the button is disabled while a cancel is in progress.
                        KobiTextButton(onClick = SalesVisitDocumentResetAction(reasonState, posted, togetherState, confirmState), enabled = !busy) { Text("İptal") }
                    } else if (document.serverId <= 0L) {
                        // A document with no server id that cannot be cancelled locally can
                        // instead be reported directly.
                        KobiTextButton(onClick = {
                            scope.launch {
                                // The request goes out only when writes are allowed in this usage
                                // mode, the user holds the operate permission (case-insensitive)
                                // and scope and base URL are unchanged.
                                if (MobileUsagePolicy.allowsWrites(usageMode) && permissions.any { it.equals("sales.visits.operate", ignoreCase = true) } && ApiProvider.currentScope == currentScope && ApiProvider.baseURL == base) {
                                    try {
                                        ApiProvider.api.salesVisitDocument(operation)
                                        // The response is not kept here; bumping refresh makes the
                                        // effect load it again.
                                        refresh += 1
                                    } catch (exception: Exception) {
                                        if (exception is CancellationException) throw exception
                                        error = "Güncel belge ayrıntıları alınamadı."
                                    }
                                } else error = "Taslak belgeler sunucu tamamlamadan sonra direkt bildirilebilir."
                            }
                        }) { Text("Direkt bildir") }
                        Text("Bu kaydın sunucu durumu doğrulanmadan iptal edilemez.", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // Errors from loading, reporting and the helpers that receive errorState all show
            // here, below the content.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
    // The abandon dialog needs a document because the helpers act on its local record.
    if (abandonState.value && document != null) AppAlertDialog(
        onDismissRequest = SalesRejectedCancel(abandonState),
        confirmButton = { KobiTextButton(onClick = SalesRejectedAbandon(document.local, changed, abandonState, errorState)) { Text("Belgeden vazgeç") } },
        dismissButton = { KobiTextButton(onClick = SalesRejectedCancel(abandonState)) { rejectedDismissLabel() } },
        title = { rejectedTitleLabel() },
        text = { Text("Reddedilen belge gönderilmeyecek; özgün kayıt cihazda korunur ve sıradaki kayıtlar gönderilir.") },
    )
    // Requiring a scope here lets the non-null scope be passed to the cancel launcher.
    if (confirm && document != null && currentScope != null) {
        // Documents already on the server need a cancellation reason.
        val needsReason = document.serverId > 0L
        AppAlertDialog(
            onDismissRequest = { confirmState.value = false },
            confirmButton = {
                // A document still on the phone is cancelled there; one the server has, on the server with the reason.
                AppDecisionButton(true, SalesVisitCancelLauncher(scope, confirmState, busyState, currentScope, base, document, operation, changed, reasonState, posted, togetherState, errorState),
                    !needsReason || reason.isNotBlank()) { Text("İptal et") }
            },
            dismissButton = {
                AppDecisionButton(false, { confirmState.value = false }) { Text("Vazgeç") }
            },
            title = { Text(if (linkedDocuments.isEmpty()) "Belge iptal edilsin mi?" else "Bağlı doküman da iptal edilsin mi?") },
            text = {
                Column {
                    linkedDocuments.forEach { Text(sText(it, "number") + " · " + sfMoney(sDecimal(it, "amount"))) }
                    if (linkedDocuments.isNotEmpty()) {
                        // The checkbox is enabled only when the server allows joint cancelling and
                        // does not require it; with canCancelTogether and requiresTogether both
                        // true, or with no server copy, the user cannot change it.
                        val allowed = remote?.let { sBool(it, "canCancelTogether") } == true && remote?.let { sBool(it, "requiresTogether") } != true
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(together, { together = it }, enabled = allowed)
                            Text("Bağlı dokümanları birlikte iptal et")
                        }
                    }
                    // The reason field appears only for documents the server already has, which
                    // matches the confirm button's rule.
                    if (needsReason) OutlinedTextField(reason, { reason = it }, label = { Text("İptal gerekçesi") })
                }
            },
        )
    }
}
