/*
 * Shows a payment control report for a date range, either as a transaction list or, when
 * previewOnly is set, straight from the preview endpoint. Each fetch and document call goes
 * through request(), which allows one call at a time through the shared active flag. The base URL
 * and scope are captured at composition, and current() compares them with ApiProvider's live
 * values so results from a previous session are dropped. Report and preview state is keyed on that
 * pair, so switching session clears it. Changing the period bumps generation, which re-runs the
 * load.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sLong
import com.telmetix.app.data.sText
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The initial map can supply "from" and "to" as ISO dates. When they are absent, the range runs
 * from the first of the current month to today, both computed in the Istanbul zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentControlScreen(initial: Map<String, String>, previewOnly: Boolean, back: () -> Unit) {
    val origin = ApiProvider.baseURL
    val identity = ApiProvider.currentScope
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
    // Keyed on initial, so a new map passed in resets the range. Edits made on screen last only as
    // long as the same map instance is passed.
    val from = remember(initial) { mutableStateOf(initial["from"] ?: today.withDayOfMonth(1).toString()) }
    val to = remember(initial) { mutableStateOf(initial["to"] ?: today.toString()) }
    val filters = remember(initial) { mutableStateOf(initial) }
    val json = remember(origin, identity) { mutableStateOf<JsonObject?>(null) }
    val preview = remember(origin, identity) { mutableStateOf<JsonObject?>(null) }
    val message = remember(origin, identity) { mutableStateOf<String?>(null) }
    // Not keyed on the session, so a call still running keeps blocking new ones after a session
    // switch until it finishes.
    val active = remember { mutableStateOf(false) }
    // Bumped only to re-trigger the LaunchedEffect. from and to are not effect keys, so editing
    // the dates alone does not fetch anything.
    val generation = remember { mutableIntStateOf(0) }
    val opened = remember(origin, identity) { mutableStateOf<Long?>(null) }

    // True while the session that started this screen is still the active one.
    fun current() = origin == ApiProvider.baseURL && identity == ApiProvider.currentScope

    // Silently ignores the call while another is running or the session has changed.
    // CancellationException is rethrown so that cancelling the scope still stops the work. Other
    // errors show a message only if the session is still current, and active is cleared in every
    // case.
    fun request(block: suspend () -> Unit) {
        if (active.value || !current()) return
        message.value = null
        active.value = true
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (current()) message.value = userMessage(e, "Ödeme kontrol raporu yüklenemedi.")
            } finally {
                active.value = false
            }
        }
    }

    LaunchedEffect(identity, origin, filters.value, generation.intValue) {
        request {
            val result = if (previewOnly) ApiProvider.current.previewPaymentsControlReport(from.value, to.value) else ApiProvider.current.paymentsControlReport(from.value, to.value)
            // The session may have switched while the call was suspended; storing the result then
            // would show data from the wrong session.
            if (!current()) return@request
            if (previewOnly) preview.value = result else json.value = result
        }
    }
    // While a customer is open, this composable returns early and renders only that destination,
    // skipping the BackHandler and Scaffold below. The callback closes it by setting opened back
    // to null.
    opened.value?.let { id -> ReportCustomerDestination(id) { opened.value = null }; return }
    val doc = preview.value
    // Back does nothing while a call runs. Outside preview mode, an open document is dismissed
    // back to the list; otherwise the screen exits. The top bar button mirrors these three cases.
    BackHandler {
        if (!active.value) {
            if (doc != null && !previewOnly) {
                preview.value = null
            } else {
                back()
            }
        }
    }
    Scaffold(topBar = {
        TopAppBar(title = {}, navigationIcon = {
            if (doc != null && !previewOnly) TextButton(enabled = !active.value, onClick = { preview.value = null }) { Text("Rapor") } else if (doc != null) TextButton(enabled = !active.value, onClick = back) { Text("Geri") } else TextButton(enabled = !active.value, onClick = back) { Text("Çıkış") }
        })
    }) { padding ->
        if (doc != null) Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Button(onClick = { document(context, doc, message) }) { Text("Paylaş") }
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Weight makes the preview take all the height left below the share button and the
            // error text.
            NativeDocumentPreview(html = sText(doc, "html"), modifier = Modifier.weight(1f).fillMaxWidth())
        } else LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            previewNote(previewOnly, message)
            // The callback clears the message and bumps generation, so the report is fetched again
            // for the new range.
            dateEditors(from, to, if (previewOnly) Device.webPeriodPartsFor(PageKeys.PAYMENTS_CONTROL_REPORT) else Device.documentPeriodPartsFor(PageKeys.PAYMENTS_CONTROL_REPORT)) {
                revision(message, json, preview)
                message.value = null
                generation.intValue += 1
            }
            previewButtons(previewOnly, active, json.value != null, message, onPreview = {
                revision(message, json, preview)
                request {
                    call(if (previewOnly) "payments-control-preview" else "payments-control-document", json.value, preview, message)
                }
            })
            status(active.value, json.value == null)
            // Returning here ends the list after the status row until report data exists.
            val response = json.value?: return@LazyColumn
            // Rows sort by documentDate, falling back to date, as ISO strings. Undated rows go
            // last through the sentinel date. Ties are broken by documentNo with missing numbers
            // last; for example, numbers 5 and none on the same date put 5 first.
            val ordered = time(response).sortedWith(compareBy({ sText(it,"documentDate")?:sText(it,"date")?:"9999-12-31" }, { sLong(it,"documentNo")?:Long.MAX_VALUE }))
            item { Text("Ödeme Kontrol Raporu", modifier = Modifier.padding(top=8.dp)) }
            if(ordered.isEmpty()) item{ EmptyState("Seçilen aralıkta ödeme kaydı yok") }
            items(ordered){ row ->
                val rowContext = LocalContext.current
                TransactionCard(row, payment=true,{ opened.value = sLong(row,"customerId")?:0L; message.value=null },{opened.value=0L;message.value=null},{opened.value=null;message.value=null}) {
                    // Passes the captured session and the shared active flag, together with the
                    // current range, into the receipt export for this row.
                    export(rowContext, scope, origin, identity, "payments-control-receipt", documentPayload("payments-control-receipt", row, from.value, to.value), active, message)
                }
            }
        }
    }
}
