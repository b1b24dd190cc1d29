/*
 * Holds the dialogs for creating, editing, deleting and reversing cash registers and cash
 * movements, and the expense payment form. All of them share one send path: a dialog fixes a
 * request of operation key and body, sets saving, and CashCommandSend's effect sends it with the
 * dialog's own API call. On success the request is cleared and the done callback runs. A 400 or
 * 422 clears the request so the next save builds a new one from the corrected form; any other
 * failure keeps it, so a retry reuses the key. No dialog can be dismissed while saving.
 */
package com.telmetix.app

import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Sends the request a dialog fixed once its button set saving. A refusal (400/422) drops the
 * request so that the form can be corrected; any other failure keeps it for the same retry.
 */
@Composable
internal fun CashCommandSend(
    saving: MutableState<Boolean>,
    request: MutableState<Pair<String, Map<String, Any?>>?>,
    error: MutableState<String?>,
    fallback: String,
    done: () -> Unit,
    send: suspend (String, Map<String, Any?>) -> Unit,
) {
    // Keyed on the flag, so the effect restarts on each change. Only the switch to true sends
    // anything.
    LaunchedEffect(saving.value) {
        // The finally below sets saving to false, which restarts this effect; this early exit
        // keeps that restart from sending again.
        if (!saving.value) return@LaunchedEffect
        val pending = request.value
        try {
            // PaymentDialog and PersonnelDialog build the request in an effect declared before
            // this call, and this read depends on that order. If saving is set with no request,
            // nothing is sent and saving falls back to false.
            if (pending != null) {
                send(pending.first, pending.second)
                // Cleared before done, so the next save is a new operation with a new key.
                request.value = null
                done()
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown, so leaving the composition stops the send without showing
            // an error.
            throw exception
        } catch (exception: Exception) {
            // For example, a 422 drops the request, while a 500 or a network error keeps it for a
            // retry under the same key.
            if ((exception as? HttpException)?.code() in setOf(400, 422)) request.value = null
            error.value = userMessage(exception, fallback)
        } finally {
            // Runs after success and after failure, which re-enables the form.
            saving.value = false
        }
    }
}

/** The new cash register form. */
@Composable
fun CashRegisterDialog(dismiss: () -> Unit, done: () -> Unit) {
    val name = remember { mutableStateOf("") }
    // The opening balance starts as "0", so an untouched form gives a valid amount.
    val opening = remember { mutableStateOf("0") }
    val isDefault = remember { mutableStateOf(false) }
    val orderDefault = remember { mutableStateOf(false) }
    val marketDefault = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<String?>(null) }
    val currency = remember { mutableStateOf("TRY") }
    val request = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val saving = remember { mutableStateOf(false) }
    // The dialog's done callback runs only after the register is created.
    CashCommandSend(saving, request, failure, "Kasa kaydedilemedi.", done) { key, body -> ApiProvider.api.createCashRegister(key, body) }
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card {
            // The second argument is true only while no request is fixed. The opening amount is
            // passed only when parseCashAmount gives a value with signum of 0 or more; for
            // example, -5 becomes null.
            CashRegisterDialogContent(
                name, request.value == null, listOf("TRY", "USD", "EUR"), opening, isDefault, orderDefault, marketDefault,
                parseCashAmount(opening.value)?.takeIf { it.signum() >= 0 }, dismiss, failure, currency, request, saving,
            )
        }
    }
}

/** Edit or delete a register, or reverse a movement, after reading what the server allows. */
@Composable
fun CashMutationDialog(kind: String, id: Long, dismiss: () -> Unit, done: () -> Unit) {
    val details = remember { mutableStateOf<JsonObject?>(null) }
    val name = remember { mutableStateOf("") }
    val currency = remember { mutableStateOf("") }
    val active = remember { mutableStateOf(true) }
    val default = remember { mutableStateOf(false) }
    val webDefault = remember { mutableStateOf(false) }
    val marketDefault = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val saving = remember { mutableStateOf(false) }
    // A reversal needs no preload. Edit and delete each read their own endpoint, and details is
    // set last, after every field is filled.
    LaunchedEffect(kind, id) {
        if (kind == "reverse") return@LaunchedEffect
        try {
            val loaded = if (kind == "edit") ApiProvider.api.cashRegisterEdit(id) else ApiProvider.api.cashRegisterDelete(id)
            name.value = loaded.text("name")
            currency.value = loaded.text("currencyCode")
            // A missing isActive counts as active, through the true fallback given to bool.
            active.value = loaded.bool("isActive", true)
            default.value = loaded.bool("isDefault")
            webDefault.value = loaded.bool("isWebOrderDefault")
            marketDefault.value = loaded.bool("isMarketplaceDefault")
            details.value = loaded
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Kasa bilgisi yüklenemedi.")
        }
    }
    // Any kind other than edit or delete reverses the transaction with this id.
    CashCommandSend(saving, pending, error, "İşlem tamamlanamadı.", done) { key, body ->
        when (kind) {
            "edit" -> ApiProvider.api.updateCashRegister(id, key, body)
            "delete" -> ApiProvider.api.deleteCashRegister(id, key, body)
            else -> ApiProvider.api.reverseCashTransaction(id, key, body)
        }
    }
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card { CashMutationDialogContent(kind, details.value, name, currency, active, default, webDefault, marketDefault, dismiss, error, pending, saving) }
    }
}

/** Money in or out of one register, dated today by the server. */
@Composable
fun NativeCashEntryDestination(registerId: Long, isIncoming: Boolean, close: () -> Unit) {
    val register = remember { mutableStateOf<JsonObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val amount = remember { mutableStateOf("") }
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val description = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // The register is fetched once for each registerId; a failure leaves it null and shows the
    // error instead of the form.
    LaunchedEffect(registerId) {
        try {
            register.value = ApiProvider.api.cashRegisterEntry(registerId)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Kasa bulunamadı.")
        }
    }
    // close is passed as done, so a recorded movement also closes the dialog.
    CashCommandSend(saving, pending, error, "Kasa hareketi kaydedilemedi.", close) { key, body -> ApiProvider.api.recordCashEntry(registerId, key, body) }
    Dialog(onDismissRequest = { if (!saving.value) close() }) {
        Card {
            val loaded = register.value
            // Until the register loads, an error is shown if there is one, otherwise a spinner.
            // The amount is parsed again on each recomposition.
            if (loaded == null) error.value?.let { ErrorBanner(it) } ?: LoadingIndicator()
            else CashEntryDialogContent(isIncoming, loaded, parseCashAmount(amount.value), close, error, amount, pending, description, saving)
        }
    }
}

/** A stored expense payment: its form, read-only unless the server allows changes, and its reversal. */
@Composable
fun NativeExpensePaymentRecord(id: Long, close: () -> Unit) = PaymentDialog(id, close, close)

/** The expense payment form: new when id is null, else the stored payment. */
@Composable
internal fun PaymentDialog(id: Long?, dismiss: () -> Unit, saved: () -> Unit) {
    val existing = remember { mutableStateOf<JsonObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val registers = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val register = remember { mutableStateOf(0L) }
    val type = remember { mutableStateOf(1) }
    val personnel = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val person = remember { mutableStateOf(0L) }
    val payee = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val reversing = remember { mutableStateOf(false) }
    val request = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    // Register and personnel options are read for every form, new or stored; a stored payment is
    // read only when id is given.
    LaunchedEffect(id) {
        try {
            val options = ApiProvider.api.paymentOptions(id)
            registers.value = options.array("registers").map { OptionItem(it.long("id"), it.text("name")) }
            personnel.value = options.array("personnel").map { OptionItem(it.long("id"), it.text("name")) }
            if (id != null) {
                val payment = ApiProvider.api.payment(id)
                register.value = payment.long("cashRegisterId")
                // A paymentType of 0 or below is shown as type 1.
                type.value = payment.int("paymentType").takeIf { it > 0 } ?: 1
                person.value = payment.long("personnelId")
                payee.value = payment.text("payee")
                amount.value = payment.text("amount")
                description.value = payment.text("description")
                existing.value = payment
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Ödeme yüklenemedi.")
        }
    }
    // Builds the request once, when saving turns true. Type 2 sends personnelId and a null payee;
    // any other type sends the trimmed payee and a null personnelId.
    LaunchedEffect(saving.value) {
        if (saving.value && request.value == null) request.value = java.util.UUID.randomUUID().toString() to mapOf(
            "cashRegisterId" to register.value,
            "paymentType" to type.value,
            "personnelId" to person.value.takeIf { type.value == 2 },
            "payee" to payee.value.trim().takeIf { type.value != 2 },
            "amount" to parseCashAmount(amount.value),
            "description" to description.value.trim(),
        )
    }
    // A null id creates a payment; otherwise the stored payment is updated.
    CashCommandSend(saving, request, error, "Ödeme kaydedilemedi.", saved) { key, body ->
        if (id == null) ApiProvider.api.createPayment(key, body) else ApiProvider.api.updatePayment(id, key, body)
    }
    // The reversal has its own request and flag, so it never shares a key with a pending save.
    val reverseRequest = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    LaunchedEffect(reversing.value) {
        // The reversal body is empty; only the operation key is sent with it.
        if (reversing.value && reverseRequest.value == null) reverseRequest.value = java.util.UUID.randomUUID().toString() to emptyMap()
    }
    // A reversal is wired up only for a stored payment.
    if (id != null) CashCommandSend(reversing, reverseRequest, error, "Ödeme geri alınamadı.", saved) { key, body -> ApiProvider.api.reversePayment(id, key, body) }
    val stored = existing.value
    // Dismissing is ignored while either the save or the reversal is running.
    Dialog(onDismissRequest = { if (!saving.value && !reversing.value) dismiss() }) {
        Card {
            // A new form is always editable, and a stored one only when the server sets canUpdate.
            // Reversal is offered only when canReverse is true. The trailing call runs the content
            // that PaymentDialogBody returns.
            PaymentDialogBody(
                stored, id == null || stored?.bool("canUpdate") == true, stored?.bool("canReverse") == true, error,
                registers, register, type, personnel, person, payee, amount, description, saving, reversing,
            )()
        }
    }
}
