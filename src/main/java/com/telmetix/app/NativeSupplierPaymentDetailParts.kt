package com.telmetix.app

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

// The pieces NativeSupplierPaymentDetailItems and CancelAction call: the supplier payment detail's rows and actions.

internal val supplierPaymentLoadingItem: @Composable LazyItemScope.() -> Unit = { Text("Tedarikçi ödemesi yükleniyor…") }
internal val sharePaymentLabel: @Composable RowScope.() -> Unit = { Text("Ödeme bilgisini paylaş") }
internal val editPaymentLabel: @Composable RowScope.() -> Unit = { Text("Düzenle") }
internal val cancelPaymentLabel: @Composable RowScope.() -> Unit = { Text("Ödemeyi iptal et") }

/** The load error, with a retry that reloads the detail. */
internal fun errorContent(message: String, detail: MutableState<JsonObject?>, refresh: MutableIntState): @Composable LazyItemScope.() -> Unit = {
    Text(message, color = MaterialTheme.colorScheme.error)
    TextButton({ refresh.intValue++ }) { Text(if (detail.value == null) "Tekrar dene" else "Yenile") }
}

internal fun openSupplierAction(openingSupplier: MutableState<Boolean>): () -> Unit = { openingSupplier.value = true }

internal fun editAction(editing: MutableState<Boolean>): () -> Unit = { editing.value = true }

/** Opens the cancel confirmation; a reason still held by an unanswered request stays. */
internal fun cancelAction(cancelRequest: MutableState<Pair<String, String>?>, reason: MutableState<String>, cancellation: MutableState<Boolean>): () -> Unit = {
    if (cancelRequest.value == null) reason.value = ""
    cancellation.value = true
}

/** Shares the server's payment message to the supplier's phone through the system chooser. */
internal fun shareAction(phone: String, message: String, item: LazyItemScope, context: Context): () -> Unit = {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message).putExtra("jid", phone)
    context.startActivity(Intent.createChooser(send, "Ödeme bilgisini paylaş"))
}

/**
 * Cancels the supplier payment with the typed reason; the request key and reason are kept for a retry until
 * the call succeeds or is rejected (400/422). Results are dropped once the session or server changed.
 */
internal fun cancel(
    scope: CoroutineScope,
    identity: MobileSessionScope?,
    origin: String,
    busy: MutableState<Boolean>,
    reason: MutableState<String>,
    cancelRequest: MutableState<Pair<String, String>?>,
    error: MutableState<String?>,
    id: Long,
    cancellation: MutableState<Boolean>,
    refresh: MutableIntState,
) {
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    if (!current() || busy.value || reason.value.isBlank()) return
    val pending = cancelRequest.value ?: (UUID.randomUUID().toString() to reason.value.trim()).also { cancelRequest.value = it }
    busy.value = true
    error.value = null
    scope.launch {
        try {
            ApiProvider.api.cancelSupplierPayment(id, pending.first, mapOf("reason" to pending.second))
            if (current()) {
                cancellation.value = false
                cancelRequest.value = null
                refresh.intValue++
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            if (current()) {
                if ((e as? HttpException)?.code() in setOf(400, 422)) cancelRequest.value = null
                error.value = userMessage(e, "Ödeme iptal edilemedi.")
            }
        } finally {
            busy.value = false
        }
    }
}
