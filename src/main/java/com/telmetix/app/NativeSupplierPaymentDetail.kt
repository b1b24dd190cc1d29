/*
 * Compose screen that loads one supplier payment by id and lets the user open its supplier, edit
 * it, or cancel it with a reason. A LaunchedEffect fetches the detail JSON into state, and the UI
 * reads its "payment" object. Bumping refresh reloads it, as do retry, a saved edit or a
 * successful cancel. A cancel sends a generated request key and a trimmed reason, and both are
 * reused on retries. Results are dropped when the session scope or base URL has changed since
 * composition. While a cancel call runs, actionInProgress blocks back navigation, closing and
 * dismissing the dialog.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.s
import com.telmetix.app.data.sId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

@Composable
fun NativeSupplierPaymentDetail(id: Long, close: () -> Unit) {
    // These are snapshots from composition; state keyed on them starts fresh when either changes,
    // and current() compares the live values against them.
    val requestScope = ApiProvider.currentScope
    val requestOrigin = ApiProvider.baseURL
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var detail by remember(id, requestScope, requestOrigin) { mutableStateOf<JsonObject?>(null) }
    var error by remember(id, requestScope, requestOrigin) { mutableStateOf<String?>(null) }
    // Not keyed, so it survives a scope change; each increment restarts the load effect.
    var refresh by remember { mutableIntStateOf(0) }
    var editing by remember(id, requestScope, requestOrigin) { mutableStateOf(false) }
    var openingSupplier by remember(id, requestScope, requestOrigin) { mutableStateOf(false) }
    var confirmCancel by remember(id, requestScope, requestOrigin) { mutableStateOf(false) }
    var cancelReason by remember(id, requestScope, requestOrigin) { mutableStateOf("") }
    // Not keyed, so a change of scope or origin does not clear a running cancel; only the finally
    // block resets it.
    var actionInProgress by remember { mutableStateOf(false) }
    // Holds the request key and the trimmed reason of a pending cancel attempt; it is null when no
    // attempt is outstanding.
    var cancelRequest by remember(id, requestScope, requestOrigin) { mutableStateOf<Pair<String, String>?>(null) }

    // Results are only applied while the session and server this screen was opened for are still active.
    fun current() = requestScope == ApiProvider.currentScope && requestOrigin == ApiProvider.baseURL

    // Changing any key cancels the previous load and starts a new one. Only error is cleared, so
    // the old detail stays visible until the new result replaces it.
    LaunchedEffect(id, requestScope, requestOrigin, refresh) {
        error = null
        try {
            val loaded = ApiProvider.api.supplierPaymentDetail(id)
            if (current()) detail = loaded
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled load from a restarted effect is not reported as a
            // failure.
            throw e
        } catch (e: Exception) {
            if (current()) error = userMessage(e, "Tedarikçi ödemesi yüklenemedi.")
        }
    }
    // This is null until a load succeeds, or when the response lacks a "payment" object.
    val payment = detail?.getAsJsonObject("payment")
    // The supplier screen replaces this one entirely; its close callback returns here with the
    // loaded detail still in state.
    if (openingSupplier && payment != null) {
        BalanceSupplierDestination(payment.sId("supplierId")) { openingSupplier = false }
        return
    }
    // Back is ignored while a cancel call is running.
    BackHandler { if (!actionInProgress) close() }

    Scaffold(topBar = { PremiumTopBar("Tedarikçi ödemesi", remember(close) { { if (!actionInProgress) close() } }) }) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The loading flag is true only while detail is null, so a reload keeps showing the
            // old data; retry bumps refresh.
            item { NativeStateBlock(detail == null, error) { refresh++ } }
            if (payment != null) {
                item {
                    DetailSection("Ödeme") {
                        DetailLine("Referans", payment.s("reference"))
                        DetailLine("Tedarikçi", payment.s("supplierName"))
                        DetailLine("Tarih", payment.s("paymentDate"))
                        DetailLine("Tutar", payment.s("amount"))
                        DetailLine("Para birimi", payment.s("currency"))
                        DetailLine("Ödeme yöntemi", payment.s("paymentMethodName"))
                        DetailLine("Kasa / banka", payment.s("financialAccountName"))
                        DetailLine("Not", payment.s("notes"))
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            OutlinedButton(
                                { openingSupplier = true },
                                enabled = payment.sId("supplierId") != null,
                                modifier = Modifier.weight(1f),
                            ) { Text("Tedarikçiyi aç") }
                            // Enabled only when canUpdate is a JSON true; a missing or false value
                            // disables the button.
                            Button(
                                { editing = true },
                                enabled = payment.get("canUpdate")?.asBoolean == true,
                                modifier = Modifier.weight(1f),
                            ) { Text("Düzenle") }
                        }
                        TextButton(
                            {
                                // Reopening after a retryable failure restores the pending reason,
                                // which the field keeps locked.
                                cancelReason = cancelRequest?.second ?: ""
                                confirmCancel = true
                            },
                            enabled = payment.get("canCancel")?.asBoolean == true,
                            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                        ) { Text("Ödemeyi iptal et") }
                    }
                }
            }
        }
    }

    if (editing && payment != null) {
        // Saving closes the dialog and reloads the detail; dismissing it only closes it.
        SupplierPaymentDialog({ editing = false }, { editing = false; refresh++ }, supplierPayment = payment)
    }

    if (confirmCancel) {
        AlertDialog(
            onDismissRequest = { if (!actionInProgress) confirmCancel = false },
            title = { SafeInfoText("Tedarikçi ödemesini iptal et") },
            text = {
                Column {
                    Text("Kasa ve cari etkileri ters kayıtla geri alınacaktır.")
                    // Locked once a request key exists, so a retry cannot send a different reason
                    // under the same key.
                    OutlinedTextField(
                        cancelReason,
                        { cancelReason = it },
                        label = { SafeInfoText("İptal nedeni") },
                        enabled = !actionInProgress && cancelRequest == null,
                    )
                    // This is the same error state as the load failure, so a cancel error also
                    // appears in the screen's state block.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    {
                        // Guards against double taps, a blank reason and a session that has
                        // changed since the screen opened.
                        if (!current() || actionInProgress || cancelReason.isBlank()) return@TextButton
                        // The request key and reason are kept across retries until the call succeeds or is rejected (400/422).
                        val pending = cancelRequest ?: (UUID.randomUUID().toString() to cancelReason.trim())
                            .also { cancelRequest = it }
                        // Set before launching so the buttons, the field, back and dismissal are
                        // all blocked at once.
                        actionInProgress = true
                        error = null
                        scope.launch {
                            try {
                                // For example, a first tap creates key K with reason "hasar". If
                                // the network call then fails, K and "hasar" are kept, and the
                                // next tap sends K again.
                                ApiProvider.api.cancelSupplierPayment(id, pending.first, mapOf("reason" to pending.second))
                                if (current()) {
                                    confirmCancel = false
                                    // Clearing the pending request means any later cancel gets a
                                    // fresh key; refresh reloads the payment and its flags.
                                    cancelRequest = null
                                    refresh++
                                }
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                if (current()) {
                                    // A 400 or 422 drops the key, which unlocks the field for a
                                    // new attempt. Other failures, such as a 500 or no connection,
                                    // keep the key for retry.
                                    if ((e as? HttpException)?.code() in setOf(400, 422)) cancelRequest = null
                                    error = userMessage(e, "Ödeme iptal edilemedi.")
                                }
                            } finally {
                                // Runs on success, failure and cancellation alike, so the screen
                                // never stays locked.
                                actionInProgress = false
                            }
                        }
                    },
                    enabled = !actionInProgress && cancelReason.isNotBlank(),
                ) { Text("İptal et", maxLines = 1, overflow = TextOverflow.Ellipsis) }
            },
            dismissButton = {
                TextButton({ confirmCancel = false }, enabled = !actionInProgress) { Text("Vazgeç") }
            },
        )
    }
}
