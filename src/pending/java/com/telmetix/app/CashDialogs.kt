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
import java.math.BigDecimal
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
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        val pending = request.value
        try {
            if (pending != null) {
                send(pending.first, pending.second)
                request.value = null
                done()
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            if ((exception as? HttpException)?.code() in setOf(400, 422)) request.value = null
            error.value = userMessage(exception, fallback)
        } finally {
            saving.value = false
        }
    }
}

/** A typed amount with at most two decimals, or null. */
internal fun cashAmount(text: String): BigDecimal? =
    text.trim().replace(',', '.').toBigDecimalOrNull()?.takeIf { it.scale() <= 2 }

/** The new cash register form (CS-2). */
@Composable
fun CashRegisterDialog(dismiss: () -> Unit, done: () -> Unit) {
    val name = remember { mutableStateOf("") }
    val opening = remember { mutableStateOf("0") }
    val isDefault = remember { mutableStateOf(false) }
    val orderDefault = remember { mutableStateOf(false) }
    val marketDefault = remember { mutableStateOf(false) }
    val failure = remember { mutableStateOf<String?>(null) }
    val currency = remember { mutableStateOf("TRY") }
    val request = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val saving = remember { mutableStateOf(false) }
    CashCommandSend(saving, request, failure, "Kasa kaydedilemedi.", done) { key, body -> ApiProvider.api.createCashRegister(key, body) }
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card {
            CashRegisterDialogContent(
                name, request.value == null, listOf("TRY", "USD", "EUR"), opening, isDefault, orderDefault, marketDefault,
                cashAmount(opening.value)?.takeIf { it.signum() >= 0 }, dismiss, failure, currency, request, saving,
            )
        }
    }
}

/** Edit or delete a register (CS-3), or reverse a movement (CS-6), after reading what the server allows. */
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
    LaunchedEffect(kind, id) {
        if (kind == "reverse") return@LaunchedEffect
        try {
            val loaded = if (kind == "edit") ApiProvider.api.cashRegisterEdit(id) else ApiProvider.api.cashRegisterDelete(id)
            name.value = loaded.text("name")
            currency.value = loaded.text("currencyCode")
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

/** Money in or out of one register (CS-4), dated today by the server. */
@Composable
fun NativeCashEntryDestination(registerId: Long, isIncoming: Boolean, close: () -> Unit) {
    val register = remember { mutableStateOf<JsonObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val amount = remember { mutableStateOf("") }
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val description = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    LaunchedEffect(registerId) {
        try {
            register.value = ApiProvider.api.cashRegisterEntry(registerId)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Kasa bulunamadı.")
        }
    }
    CashCommandSend(saving, pending, error, "Kasa hareketi kaydedilemedi.", close) { key, body -> ApiProvider.api.recordCashEntry(registerId, key, body) }
    Dialog(onDismissRequest = { if (!saving.value) close() }) {
        Card {
            val loaded = register.value
            if (loaded == null) error.value?.let { ErrorBanner(it) } ?: LoadingIndicator()
            else CashEntryDialogContent(isIncoming, loaded, cashAmount(amount.value), close, error, amount, pending, description, saving)
        }
    }
}
