/*
 * The cashier's screen (point of sale), opened by App for a user of type "Cashier". Its pieces
 * stand in their own files; this file holds the screen's state, the steps the pieces call (load,
 * download, scan, add, quote, submit) and the layout that joins them: the toolbar and its menu,
 * the basket and payment lists, the totals bar and the payment, history and detail dialogs.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierBasket
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierHistoryEntry
import com.telmetix.app.data.CashierLine
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierPaymentPart
import com.telmetix.app.data.CashierPriceProfile
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.ServiceWorkOutbox
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Owns all of the screen's state as remembered holders and passes the holders themselves, not
 * their values, to the pieces, so a piece that writes one recomposes the screen with it. The
 * derived values below (unresolved, dayStage, editable, canQuote, overlayOpen) are computed again
 * on each recomposition and never stored.
 */
@Composable
internal fun CashierScreen(logout: () -> Unit) {
    val context = LocalContext.current
    // The scope handed to the pieces that launch work; it is cancelled when the screen leaves
    // composition.
    val coroutine = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Both policy flows are collected as state, so a mode change recomposes the screen, and
    // lookups that read mode.value then choose between device data and the server by the new mode.
    val mode = MobileUsagePolicy.mode.collectAsState()
    val onlineOnly = MobileUsagePolicy.onlineOnly.collectAsState()
    // Stays null until loadCashierScreen opens the store. downloadData, syncPrices, submit,
    // checkOutcome and the closing save read it through checkNotNull, so they fail with an
    // IllegalStateException if they run first.
    val store = remember { mutableStateOf<CashierPendingStore?>(null) }
    val options = remember { mutableStateOf<CashierOptions?>(null) }
    val result = remember { mutableStateOf<CashierResult?>(null) }
    // The screen's one error and busy flags; perform sets and clears both around each operation
    // started through it.
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // True while a barcode lookup runs; scanBarcode queues new codes in the meantime.
    val scanning = remember { mutableStateOf(false) }
    val commercialHold = remember { mutableStateOf<CashierPending?>(null) }
    val pendingSales = remember { mutableStateOf(emptyList<CashierPending>()) }
    val showPending = remember { mutableStateOf(false) }
    // The priced basket; addProduct, the customer dialogs and clearing the basket set it back to
    // null.
    val quote = remember { mutableStateOf<CashierQuote?>(null) }
    val loyaltyProgram = remember { mutableStateOf<Long?>(null) }
    val customer = remember { mutableStateOf<CashierOption?>(null) }
    // Warehouse and register ids use 0 for none chosen; canQuote requires a warehouse id above 0.
    val warehouse = remember { mutableLongStateOf(0L) }
    val register = remember { mutableLongStateOf(0L) }
    val mixed = remember { mutableStateOf(false) }
    // Payment method codes as cashierPaymentName reads them; the screen starts on 1.
    val payment = remember { mutableIntStateOf(1) }
    val rows = remember { mutableStateOf(emptyList<CashierRow>()) }
    val campaignIds = remember { mutableStateOf(emptySet<Long>()) }
    val loyaltyUnits = remember { mutableStateOf("") }
    // Amounts of a mixed payment, keyed by method code and kept as typed text; they are parsed
    // only when the basket is built.
    val mixedAmounts = remember { mutableStateOf(emptyMap<Int, String>()) }
    val received = remember { mutableStateOf("") }
    // The server's last quote, which calculateQuote stores outside Offline mode.
    val commercialOptions = remember { mutableStateOf<CashierQuote?>(null) }
    val barcode = remember { mutableStateOf("") }
    // Bumping this counter restarts the barcode field's LaunchedEffect, which asks for focus
    // again.
    val barcodeFocusRevision = remember { mutableIntStateOf(0) }
    // A plain ArrayDeque inside remember: it survives recomposition, but adding or taking codes
    // never triggers one. Codes read while a lookup or the product choice is running wait here in
    // arrival order.
    val scanQueue = remember { ArrayDeque<String>() }
    val choosingProduct = remember { mutableStateOf(false) }
    // The offline package as read from the store; lookups use it only in Offline mode.
    val dataPackage = remember { mutableStateOf<CashierOfflineData?>(null) }
    val matches = remember { mutableStateOf(emptyList<CashierOption>()) }
    val showProductSearch = remember { mutableStateOf(false) }
    val parked = remember { mutableStateOf<CashierParkedBasket?>(null) }
    val confirmClearBasket = remember { mutableStateOf(false) }
    val choosingCustomer = remember { mutableStateOf(false) }
    val creatingCustomer = remember { mutableStateOf(false) }
    val detailId = remember { mutableStateOf<Long?>(null) }
    // The saved closing count; while it is set, the day stage is ReadyToSend.
    val closingDraft = remember { mutableStateOf<CashierClosingCommand?>(null) }
    val dayStarted = remember { mutableStateOf(false) }
    val dataReceived = remember { mutableStateOf(false) }
    // The key of the last sale the server refused, set by submit.
    val rejectedAutomaticKey = remember { mutableStateOf<String?>(null) }
    val showClosing = remember { mutableStateOf(false) }
    val showHistory = remember { mutableStateOf(false) }
    val showPayment = remember { mutableStateOf(false) }

    // Keyed on Unit, the load runs once when the screen enters composition; going through perform
    // marks the screen busy during the load and turns a failure into the screen's error.
    LaunchedEffect(Unit) {
        perform(coroutine, busy, error) {
            loadCashierScreen(context, pendingSales, parked, commercialHold, store, closingDraft, dayStarted, dataReceived, mode, dataPackage, options, rows, customer, payment, warehouse, register)
        }
    }
    // A sale sent with no answer blocks the basket until its outcome is known; queued offline sales
    // wait quietly unless the cashier opens them.
    val unresolved = pendingSales.value.firstOrNull { showPending.value || !it.queuedOffline }
    // The cases are checked in order, so a saved closing draft outranks a started day: with
    // dayStarted true and a draft present, the stage is ReadyToSend, not Open.
    val dayStage = when {
        closingDraft.value != null -> CashierDayStage.ReadyToSend
        dayStarted.value -> CashierDayStage.Open
        dataReceived.value -> CashierDayStage.ReadyToStart
        else -> CashierDayStage.NeedsData
    }
    // Only an open day that is not busy lets the basket be edited; scanning does not count as busy
    // here.
    val editable = dayStage == CashierDayStage.Open && !busy.value
    // All four must hold: an editable day, a chosen customer, a warehouse id above 0 and at least
    // one row.
    val canQuote = editable && customer.value != null && warehouse.longValue > 0L && rows.value.isNotEmpty()
    // Counts the payment, history, closing and detail dialogs and the product choice; the product
    // search, customer and clear-basket dialogs do not set it.
    val overlayOpen = showPayment.value || showHistory.value || showClosing.value || detailId.value != null || choosingProduct.value

    Column(Modifier.fillMaxSize()) {
        Surface(color = Teal, contentColor = Color.White) {
            Column {
                // The toolbar gets the first pending sale of any kind, while the list below gets
                // unresolved, which skips offline-queued sales unless showPending is set.
                CashierColumnContent(
                    "Kasa", dayStage, pendingSales.value.firstOrNull(), busy, scanning, store, result, closingDraft, dayStarted, dataReceived,
                    coroutine, error, rows, parked, commercialHold, showClosing, mode, options, customer, payment, warehouse, register,
                    dataPackage, mixed, unresolved, logout, pendingSales, showPending, showHistory, onlineOnly,
                )
            }
        }
        // weight(1f) gives this box the height left between the toolbar and the totals bar, and
        // the content is invoked with the box scope so it can read those constraints.
        BoxWithConstraints(Modifier.weight(1f)) {
            CashierBoxWithConstraintsContent(
                unresolved, options, result, error, busy, scanning, commercialHold, editable, store, pendingSales, showPending, coroutine,
                quote, mode, loyaltyProgram, customer, warehouse, register, mixed, payment, rows, campaignIds, loyaltyUnits, mixedAmounts,
                received, canQuote, commercialOptions, overlayOpen, barcode, barcodeFocusRevision, scanQueue, choosingProduct,
                dataPackage, matches, showProductSearch, parked, confirmClearBasket, keyboard, focusManager, choosingCustomer,
                creatingCustomer, detailId, context, closingDraft, dayStarted, dataReceived, rejectedAutomaticKey,
            )(this)
        }
        // The totals bar shows only when no finished sale is on screen, no sale is blocking and
        // options are loaded; on a first load without today's data, options stay null and the bar
        // stays hidden.
        if (result.value == null && unresolved == null && options.value != null) CashierTotalsContent(
            editable, quote, canQuote, showPayment, mixed, mode, pendingSales, campaignIds, loyaltyProgram, customer, store, warehouse,
            payment, register, rows, loyaltyUnits, mixedAmounts, commercialOptions, coroutine, busy, error, scanning, choosingProduct,
        )()
    }
    // Opens when a scan matched more than one product. It has no confirm button, and dismissing it
    // clears the matches and goes on with the next queued code.
    if (choosingProduct.value) AlertDialog(
        onDismissRequest = {
            cashierScreenCloseProductChoice(matches, choosingProduct, scanQueue, coroutine, scanning, mode, dataPackage, rows, quote, error)
        },
        confirmButton = {},
        title = { Text("Ürün seçin") },
        text = {
            LazyColumn(content = CashierListContent(matches, rows, quote, error, choosingProduct, scanQueue, coroutine, scanning, mode, dataPackage))
        },
    )
    if (showPayment.value) CashierPaymentDialog(
        quote, customer, warehouse, register, mixed, payment, rows, campaignIds, loyaltyProgram, loyaltyUnits, mixedAmounts, store,
        pendingSales, showPayment, showPending, received, rejectedAutomaticKey, error, result, mode, coroutine, busy,
    )
    // Clearing empties the rows and drops the quote and the received text; customer, warehouse,
    // register and payment stay as they are.
    if (confirmClearBasket.value) AlertDialog(
        onDismissRequest = { setConfirmClearBasket(confirmClearBasket, false) },
        confirmButton = {
            TextButton({ rows.value = emptyList(); quote.value = null; received.value = ""; setConfirmClearBasket(confirmClearBasket, false) }) { Text("Temizle") }
        },
        dismissButton = { TextButton({ setConfirmClearBasket(confirmClearBasket, false) }) { Text("Vazgeç") } },
        text = { Text("Sepetteki ürünler silinsin mi?") },
    )
    // The select callback handed to the history list only sets detailId and leaves showHistory as
    // it is.
    if (showHistory.value) CashierHistoryDialog(showHistory, detailId)
    if (showProductSearch.value) CashierProductSearchDialog(showProductSearch, rows, quote, error, mode, dataPackage)
    // Customer choice and quick creation each set the customer and drop the quote when they
    // finish.
    if (choosingCustomer.value) CashierCustomerDialog(choosingCustomer, customer, quote, mode, dataPackage)
    if (creatingCustomer.value) CashierCreateCustomerDialog(creatingCustomer, customer, quote)
    if (showClosing.value) CashierClosingDialog(showClosing, store, closingDraft)
    // Any non-null detailId opens the detail for that sale; the dialog clears it to close.
    detailId.value?.let { id -> CashierDetailDialog(id, detailId) }
}

/** A sale's receipt: lines, totals, payments, print and the correction, cancellation and return actions. */
@Composable
private fun CashierDetailDialog(id: Long, detailId: MutableState<Long?>) {
    val context = LocalContext.current
    val sale = remember { mutableStateOf<com.telmetix.app.data.CashierReceipt?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val posting = remember { mutableStateOf(false) }
    val showCorrection = remember { mutableStateOf(false) }
    val showCancellation = remember { mutableStateOf(false) }
    val showReturn = remember { mutableStateOf(false) }
    val returnToPost = remember { mutableStateOf<com.telmetix.app.data.CashierReceiptReturn?>(null) }
    val refundAmount = remember { mutableStateOf("") }
    val refundError = remember { mutableStateOf<String?>(null) }
    // Made once when the dialog opens and kept by remember, so the same value survives
    // recompositions; the refund action receives it as a state.
    val refundOperation = remember { mutableStateOf(UUID.randomUUID().toString()) }
    val refundTarget = remember { mutableStateOf<com.telmetix.app.data.CashierReceiptReturn?>(null) }
    val attempt = remember { mutableIntStateOf(0) }
    // Keyed on the sale id and attempt: bumping attempt after a save, a return or a retry cancels
    // any load in flight and fetches the receipt again.
    LaunchedEffect(id, attempt.intValue) {
        // Only the error is reset; the previous receipt stays in sale, and on screen, until the
        // new one arrives.
        error.value = null
        try {
            sale.value = ApiProvider.api.cashierReceipt(id)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // On failure, sale keeps whatever it held, so a failed reload still shows the last
            // receipt beside the error.
            error.value = userMessage(exception, "Satış yüklenemedi.")
        }
    }
    AlertDialog(
        onDismissRequest = { detailId.value = null },
        confirmButton = { TextButton({ detailId.value = null }) { Text("Kapat") } },
        title = { Text(sale.value?.documentNumber ?: "Satış") },
        text = {
            LazyColumn(
                Modifier.testTag("cashier.detail"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = CashierDetailDialogLazyContent(
                    sale.value, error, context, posting, showCorrection, showCancellation, showReturn, returnToPost, refundAmount,
                    refundError, refundOperation, refundTarget, attempt,
                ),
            )
        },
    )
    // Read once into a local so the null check below holds for the dialog call.
    val current = sale.value
    // The change dialog waits for the receipt. showCancellation is passed as the cancelling flag,
    // so if both flags were set, the dialog would open as a cancellation.
    if (current != null && (showCorrection.value || showCancellation.value)) {
        val close = { showCorrection.value = false; showCancellation.value = false }
        // After a saved change, both flags are cleared and the receipt loads again to show its new
        // state.
        CashierChangeSaleDialog(id, current, showCancellation.value, close) { close(); attempt.intValue++ }
    }
    // Both ways out of the return dialog shown here, dismiss and Kapat, reload the receipt,
    // whether or not a draft was saved.
    if (showReturn.value) CashierReturnDialog(id) { showReturn.value = false; attempt.intValue++ }
    // Coroutines launched here belong to the dialog's composition and are cancelled when it
    // leaves; the CancellationException branches pass that on.
    val coroutine = rememberCoroutineScope()
    // "Kesinleştir" on a draft return asks first, then posts it with the row version the receipt showed.
    returnToPost.value?.let { item ->
        AlertDialog(
            onDismissRequest = { returnToPost.value = null },
            title = { Text("İadeyi kesinleştir") },
            text = { Text("${item.returnNumber} · ${cashierMoney(item.grandTotal)}") },
            confirmButton = {
                TextButton({
                    // posting turns Onayla off until the call ends.
                    posting.value = true
                    coroutine.launch {
                        try {
                            ApiProvider.api.cashierPostReturn(id, item.id, mapOf("rowVersion" to item.rowVersion))
                            // The receipt reloads only after the return has been posted.
                            attempt.intValue++
                        } catch (exception: CancellationException) {
                            throw exception
                        } catch (exception: Exception) {
                            // The failure goes to the same error state that the receipt list is
                            // given, not into the confirmation.
                            error.value = userMessage(exception, "İade kesinleştirilemedi.")
                        } finally {
                            // Whether the post worked or failed, the confirmation closes and
                            // posting clears.
                            returnToPost.value = null
                            posting.value = false
                        }
                    }
                }, enabled = !posting.value) { Text("Onayla") }
            },
            dismissButton = { TextButton({ returnToPost.value = null }) { Text("Vazgeç") } },
        )
    }
    // "Para İadesi" on a posted cash return: the amount paid back from the register.
    refundTarget.value?.let { item ->
        AlertDialog(
            onDismissRequest = CashierDetailDialogClearTargetAction(refundTarget),
            title = { Text("Nakit geri ödeme") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${item.returnNumber} · ${cashierMoney(item.grandTotal)}")
                    // The amount stays as typed. The confirm button parses it with the comma read
                    // as a decimal point, so 12,50 becomes 12.50, and text that is not a number
                    // reaches the refund action as null.
                    OutlinedTextField(refundAmount.value, CashierDetailDialogRefundAmountChange(refundAmount), label = { Text("Geri ödenen tutar") }, singleLine = true)
                    refundError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    CashierDetailDialogRefundAction(refundAmount.value.replace(',', '.').toBigDecimalOrNull(), coroutine, posting, refundError, id, item, refundOperation, refundTarget, attempt),
                    enabled = !posting.value,
                ) { Text("Geri öde") }
            },
            dismissButton = { TextButton(CashierDetailDialogClearTargetAction(refundTarget)) { Text("Vazgeç") } },
        )
    }
}

/** "Müşteri seç": customers found by name, code or phone (the device's package in Offline mode). */
@Composable
private fun CashierCustomerDialog(
    choosingCustomer: MutableState<Boolean>,
    customer: MutableState<CashierOption?>,
    quote: MutableState<CashierQuote?>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
) {
    val search = remember { mutableStateOf("") }
    val found = remember { mutableStateOf(emptyList<CashierOption>()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keyed on the search text, so each keystroke restarts the effect and cancels the lookup still
    // running; only the latest text's answer is kept. An empty search is sent as well.
    LaunchedEffect(search.value) {
        error.value = null
        try {
            // The device package is used only when the mode is Offline and a package is loaded.
            // Otherwise the server is asked with the text trimmed, while the package search gets
            // the text as typed.
            val offline = dataPackage.value?.takeIf { mode.value == MobileUsageMode.Offline }
            found.value = offline?.matchingCustomers(search.value) ?: ApiProvider.api.cashierCustomers(search.value.trim()).customers
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // A failure keeps the previous results listed under the error.
            error.value = userMessage(exception, "Müşteriler yüklenemedi.")
        }
    }
    AlertDialog(
        onDismissRequest = { choosingCustomer.value = false },
        confirmButton = {},
        dismissButton = { TextButton({ choosingCustomer.value = false }) { Text("Vazgeç") } },
        title = { Text("Müşteri seç") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), label = { Text("Ad, kod veya telefon") }, singleLine = true)
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                LazyColumn {
                    items(found.value.size) { index ->
                        val option = found.value[index]
                        // Picking a customer drops the quote, since the customer id is part of
                        // what prices a basket.
                        TextButton({ customer.value = option; quote.value = null; choosingCustomer.value = false }, Modifier.fillMaxWidth()) {
                            // Only the fields present are joined; for example, a customer with a
                            // name and a phone but no code shows name · phone.
                            Text(listOfNotNull(option.name, option.code, option.phone).joinToString(" · "))
                        }
                    }
                }
            }
        },
    )
}

/** "Hızlı müşteri ekle": phone first, then the optional fields; the saved customer becomes the sale's. */
@Composable
private fun CashierCreateCustomerDialog(creatingCustomer: MutableState<Boolean>, customer: MutableState<CashierOption?>, quote: MutableState<CashierQuote?>) {
    val coroutine = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val identityNumber = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val district = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val validationAttempts = remember { mutableIntStateOf(0) }
    val attempt = remember { mutableStateOf<Pair<com.telmetix.app.data.CashierCustomerRequest, String>?>(null) }
    // Both problems are computed on each recomposition from the current text; the phone is
    // required and must pass validContactPhone.
    val phoneProblem = if (phone.value.isBlank() || !com.telmetix.design.validContactPhone(phone.value)) "Geçerli bir telefon numarası girin." else null
    // The identity number is optional: blank after trimming gives no problem, otherwise it must be
    // exactly 11 digits. Both 10 digits and 11 characters that include a letter give the message.
    val identityProblem = identityNumber.value.trim().takeIf { it.isNotEmpty() && (it.length != 11 || !it.all(Char::isDigit)) }
        ?.let { "T.C. kimlik numarası 11 haneli olmalıdır." }
    AlertDialog(
        onDismissRequest = { if (!busy.value) creatingCustomer.value = false },
        title = { Text("Yeni müşteri") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()).testTag("cashier.customer.form"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                CashierPhoneSectionContent(phoneProblem, validationAttempts, phone, busy)(this)
                CashierCustomerFieldsContent(identityProblem, name, busy, firstName, lastName, validationAttempts, phoneProblem, identityNumber, city, district, address)(this)
            }
        },
        confirmButton = {
            TextButton(
                CreateCustomerClick(phoneProblem, identityProblem, coroutine, error, validationAttempts, phone, name, firstName, lastName, identityNumber, city, district, address, attempt, busy) {
                    // On a successful save, the new customer becomes the sale's customer, the
                    // quote is dropped and the dialog closes.
                    customer.value = it
                    quote.value = null
                    creatingCustomer.value = false
                },
                enabled = !busy.value,
            ) { Text("Kaydet") }
        },
        dismissButton = { TextButton({ creatingCustomer.value = false }, enabled = !busy.value) { Text("Vazgeç") } },
    )
}

/** "Günü bitir": the day's preview, the counted cash and stock; saving keeps the count on the device until "Veri gönder". */
@Composable
private fun CashierClosingDialog(showClosing: MutableState<Boolean>, store: MutableState<CashierPendingStore?>, closingDraft: MutableState<CashierClosingCommand?>) {
    val coroutine = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val preview = remember { mutableStateOf<com.telmetix.app.data.CashierClosingPreview?>(null) }
    // Null until the cashier types, which keeps "nothing entered" apart from an entry of zero.
    val cash = remember { mutableStateOf<String?>(null) }
    // Sent only when the day's preview has a personal register; otherwise the command carries
    // null.
    val disposition = remember { mutableStateOf(1) }
    val countStock = remember { mutableStateOf(false) }
    val quantities = remember { androidx.compose.runtime.mutableStateMapOf<Pair<Long, Int>, String>() }
    // Counted cash as a number, with the comma read as the decimal point: 250,75 gives 250.75,
    // while null or unreadable text gives zero. Kaydet separately requires text that parses, so
    // zero from an unreadable entry is never saved.
    val counted = cash.value?.replace(',', '.')?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    val data = preview.value
    // The preview loads once when the dialog opens; busy during the load keeps Kaydet, Vazgeç and
    // outside taps off.
    LaunchedEffect(Unit) {
        busy.value = true
        try {
            preview.value = ApiProvider.api.cashierClosing()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // A failed preview leaves data null, which keeps Kaydet off.
            error.value = userMessage(exception, "Kapanış önizlemesi alınamadı.")
        } finally {
            busy.value = false
        }
    }
    AlertDialog(
        onDismissRequest = { if (!busy.value) showClosing.value = false },
        title = { Text("Günü bitir") },
        text = {
            LazyColumn(content = CashierClosingDialogItems(data, data?.status == null, error, busy, coroutine, preview, counted, cash, disposition, countStock, quantities))
        },
        confirmButton = {
            TextButton(
                {
                    // perform ignores the tap while busy and turns any exception below into the
                    // error, so nothing is stored when a step fails.
                    perform(coroutine, busy, error) {
                        val day = checkNotNull(data)
                        // Each save makes a new command id; the preview's expected cash travels
                        // with the counted amount.
                        val draft = CashierClosingCommand(
                            UUID.randomUUID().toString(), day.workDate, counted, day.expectedCash, if (day.personalRegister != null) disposition.value else null,
                            if (countStock.value) day.stock.map { stock ->
                                val quantity = quantities[stock.stockBalanceId]?.replace(',', '.')?.toBigDecimalOrNull()
                                    ?: throw IllegalStateException("${stock.name} için sayılan miktarı girin.")
                                com.telmetix.app.data.CashierStockCount(stock.productId, stock.condition, quantity, stock.expected)
                            } else null,
                        )
                        // The draft goes to the device store before it is set on screen, so
                        // loadCashierScreen can read it back through closingDraft() after a
                        // restart.
                        checkNotNull(store.value).saveClosingDraft(draft)
                        // A non-null draft moves the day stage to ReadyToSend.
                        closingDraft.value = draft
                        showClosing.value = false
                    }
                },
                enabled = data != null && data.status == null && cash.value?.replace(',', '.')?.toBigDecimalOrNull() != null && !busy.value,
            ) { Text("Kaydet") }
        },
        dismissButton = { TextButton({ showClosing.value = false }, enabled = !busy.value) { Text("Vazgeç") } },
    )
}

/** "İptal" or "Düzeltme" of a sale: a cancellation reason, or new quantities priced first and then saved. */
@Composable
private fun CashierChangeSaleDialog(id: Long, sale: com.telmetix.app.data.CashierReceipt, cancelling: Boolean, dismiss: () -> Unit, saved: () -> Unit) {
    val coroutine = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val total = remember { mutableStateOf<BigDecimal?>(null) }
    val reason = remember { mutableStateOf("") }
    val choosingReason = remember { mutableStateOf(false) }
    // One text per sale line, in the lines' order and starting from their current quantities, so
    // index i of the list edits line i.
    val quantities = remember { sale.lines.map { it.quantity.stripTrailingZeros().toPlainString() }.toMutableStateList() }
    AlertDialog(
        onDismissRequest = { if (!busy.value) dismiss() },
        title = { Text(if (cancelling) "Satış iptali" else "Satış düzeltme") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // A cancellation picks its reason from sale.cancellationReasons, where a null list
                // gives an empty menu; a correction shows a quantity field for each line instead.
                if (cancelling) androidx.compose.foundation.layout.Box {
                    CashierButton({ openCancelReasonMenu(choosingReason) }, Modifier.fillMaxWidth(), !busy.value, secondary = true) { CancelReasonButtonLabel(reason) }
                    DropdownMenu(choosingReason.value, { closeCancelReasonMenu(choosingReason) }) {
                        CancelReasonMenuItems(sale.cancellationReasons.orEmpty(), reason, choosingReason)
                    }
                } else {
                    // Editing any quantity drops the priced total, so an old new-total is never
                    // shown beside changed quantities.
                    sale.lines.forEachIndexed { index, line ->
                        OutlinedTextField(
                            quantities[index], { quantities[index] = it; total.value = null }, Modifier.fillMaxWidth(), enabled = !busy.value,
                            label = { Text(line.productName) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                    }
                    // The new total appears only after it has been priced.
                    total.value?.let { CashierValueRow("Yeni toplam", cashierMoney(it)) }
                }
            }
        },
        confirmButton = {
            CashierButton(
                { confirmCashierChangeSale(coroutine, busy, error, total, cancelling, id, sale.rowVersion.orEmpty(), saved, sale, reason, quantities) },
                enabled = !busy.value && (!cancelling || reason.value.isNotEmpty()),
                primary = true,
            ) { CashierChangeSaleConfirmLabel(cancelling, total) }
        },
        dismissButton = { TextButton(dismiss, enabled = !busy.value) { Text("Vazgeç") } },
    )
}

/** "İade": the sale's returnable lines, the quantities, reason and document number; saving keeps a return draft. */
@Composable
private fun CashierReturnDialog(id: Long, close: () -> Unit) {
    val coroutine = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val result = remember { mutableStateOf<com.telmetix.app.data.CashierReturnResult?>(null) }
    val options = remember { mutableStateOf<com.telmetix.app.data.CashierReturnOptions?>(null) }
    val quantities = remember { androidx.compose.runtime.mutableStateMapOf<Long, String>() }
    val busy = remember { mutableStateOf(false) }
    val number = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val attempt = remember { mutableIntStateOf(0) }
    val submitted = remember { mutableStateOf<Pair<String, com.telmetix.app.data.CashierReturnDraft>?>(null) }
    // Keyed on attempt, so the retry item loads the return options again.
    LaunchedEffect(attempt.intValue) {
        error.value = null
        try {
            // A failure leaves any options already loaded in place.
            options.value = ApiProvider.api.cashierReturnOptions(id)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "İade bilgileri yüklenemedi.")
        }
    }
    val available = options.value
    // The save button appears only while options are loaded and no result is held, and it stays
    // off when the sale has no returnable lines.
    AlertDialog(
        onDismissRequest = { if (!busy.value) close() },
        title = { Text("İade") },
        text = { LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), content = CashierReturnLazyContent(error, result, options, quantities, busy, number, reason, attempt)) },
        confirmButton = {
            if (available != null && result.value == null) CashierButton(
                CashierReturnSubmit(available, quantities, coroutine, error, reason, number, submitted, busy, id, result),
                enabled = !busy.value && available.lines.isNotEmpty(),
                primary = true,
            ) { Text("İade taslağı kaydet") }
        },
        dismissButton = { TextButton(close, enabled = !busy.value) { Text("Kapat") } },
    )
}

/** The product search: products found by name, code or barcode (the device's package in Offline mode); a tap adds one. */
@Composable
private fun CashierProductSearchDialog(
    showProductSearch: MutableState<Boolean>,
    rows: MutableState<List<CashierRow>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
) {
    val search = remember { mutableStateOf("") }
    val found = remember { mutableStateOf<com.telmetix.app.data.CashierProducts?>(null) }
    val failure = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(search.value) {
        // Blank text skips the search and leaves the last results in place.
        val text = search.value.trim()
        if (text.isEmpty()) return@LaunchedEffect
        failure.value = null
        try {
            // In Offline mode, the package is filtered by a case-insensitive match on name, code
            // or barcode; at most 20 products are kept, with a flag telling whether more matched,
            // so 23 matches give 20 products and true. In other modes, or with no package, the
            // server is searched.
            val offline = dataPackage.value?.takeIf { mode.value == MobileUsageMode.Offline }
            found.value = offline?.products?.filter { listOfNotNull(it.name, it.code, it.barcode).any { value -> value.contains(text, true) } }
                ?.let { com.telmetix.app.data.CashierProducts(it.take(20), it.size > 20) }
                ?: ApiProvider.api.searchCashierProducts(text)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            failure.value = userMessage(exception, "Ürün bulunamadı.")
        }
    }
    AlertDialog(
        onDismissRequest = { showProductSearch.value = false },
        confirmButton = {},
        dismissButton = { TextButton({ showProductSearch.value = false }) { Text("Kapat") } },
        title = { Text("Ürün ara") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), label = { Text("Ürün adı, kod veya barkod") }, singleLine = true)
                failure.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                found.value?.let { products ->
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = ProductSearchResults(products) { product ->
                            addProduct(rows, quote, error, product)
                            // Picking a product adds one of it and closes the search.
                            showProductSearch.value = false
                        },
                    )
                }
            }
        },
    )
}

/** The cashier's history: sales of this device, newest first, more on demand; a tap opens one. */
@Composable
private fun CashierHistoryDialog(showHistory: MutableState<Boolean>, detailId: MutableState<Long?>) {
    val coroutine = rememberCoroutineScope()
    // These states live as long as the dialog, so closing history and opening it again starts over
    // from the newest page.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val entries = remember { mutableStateOf(emptyList<CashierHistoryEntry>()) }
    val next = remember { mutableStateOf<Long?>(null) }
    // The first page loads once on opening, through CashierHistoryDialogButtonAction with next
    // still null.
    LaunchedEffect(Unit) { CashierHistoryDialogButtonAction(next, coroutine, busy, error, entries)() }
    AlertDialog(
        onDismissRequest = { showHistory.value = false },
        confirmButton = { TextButton({ showHistory.value = false }) { Text("Kapat") } },
        title = { Text("Geçmiş") },
        text = {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = CashierHistoryListContent(busy, error, entries, { detailId.value = it }, next, coroutine),
            )
        },
    )
}

/** Runs [operation] once at a time: busy while it runs, its failure shown as the screen's error. */
internal fun perform(scope: CoroutineScope, busyState: MutableState<Boolean>, errorState: MutableState<String?>, operation: suspend () -> Unit) {
    // A call made while busy is dropped, not queued.
    if (busyState.value) return
    busyState.value = true
    // The previous error is cleared as the new operation starts.
    errorState.value = null
    scope.launch {
        try {
            operation()
        } catch (exception: CancellationException) {
            // Cancellation passes through untouched: the finally below still clears busy, but no
            // error is shown.
            throw exception
        } catch (exception: Exception) {
            errorState.value = userMessage(exception, "İşlem tamamlanamadı.")
        } finally {
            busyState.value = false
        }
    }
}

/** Takes [available] as the screen's options and selects its defaults. */
internal fun MutableState<CashierOptions?>.applyOptions(
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
    available: CashierOptions,
) {
    value = available
    // The default customer is applied only to an empty basket, so reloading options mid-sale keeps
    // the chosen customer.
    if (rows.value.isEmpty()) customer.value = available.defaultCustomer
    // Warehouse and register are always reset: to the default id, else to the first listed, else
    // to 0 when none is listed.
    warehouse.longValue = available.defaultWarehouseId ?: available.warehouses.firstOrNull()?.id ?: 0L
    register.longValue = available.defaultRegisterId ?: available.registers.firstOrNull()?.id ?: 0L
    // Payment 3 stays only for a customer whose paymentMode is 2; for any other customer, or none,
    // it falls back to 1. For example, payment 3 with no customer gives 1.
    if (payment.intValue == 3 && customer.value?.paymentMode != 2) payment.intValue = 1
}

/** Opens the device's store and reads what it keeps: unsent sales, a parked basket, the day, the data package. */
internal suspend fun loadCashierScreen(
    context: Context,
    pendingSales: MutableState<List<CashierPending>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    store: MutableState<CashierPendingStore?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    mode: State<MobileUsageMode?>,
    dataPackage: MutableState<CashierOfflineData?>,
    options: MutableState<CashierOptions?>,
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
) {
    // Read from ApiProvider at load time; a store already opened is reused, even if the scope has
    // changed since.
    val scope = ApiProvider.currentScope
    // The store is opened once and then reused; with a scope it is partitioned by base URL and
    // scope, without one by base URL alone.
    val pendingStore = store.value ?: CashierPendingStore(
        context,
        if (scope == null) ApiProvider.baseURL else ServiceWorkOutbox.partition(ApiProvider.baseURL, scope),
    ).also { store.value = it }
    // Both day flags are read for today's date from FieldDayStore.
    val today = FieldDayStore.today()
    // The device's records are read before the options call, so pending sales and the day stage
    // show even when that call fails.
    pendingSales.value = pendingStore.load()
    parked.value = pendingStore.loadParked()
    commercialHold.value = pendingStore.commercialHold()
    closingDraft.value = pendingStore.closingDraft()
    dayStarted.value = pendingStore.dayStarted(today)
    dataReceived.value = pendingStore.dataReceived(today)
    // The package is read whatever the mode, so a later switch to Offline can use it without a new
    // download.
    dataPackage.value = pendingStore.readPackage()
    // Without today's data, the options stay as they were (null on a first load), which keeps the
    // totals bar hidden.
    if (!dataReceived.value) return
    // In Offline mode, the options come from the stored package and are null when none was saved;
    // otherwise the server is asked, and a failure propagates to the caller.
    val available = if (mode.value == MobileUsageMode.Offline) dataPackage.value?.options else ApiProvider.api.cashierOptions()
    available?.let { options.applyOptions(rows, customer, payment, warehouse, register, it) }
}

/** "Veri al": the options, the offline package outside Online mode and the prices of the default choice. */
internal suspend fun downloadData(
    store: MutableState<CashierPendingStore?>,
    mode: State<MobileUsageMode>,
    options: MutableState<CashierOptions?>,
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
    dataReceived: MutableState<Boolean>,
    dataPackage: MutableState<CashierOfflineData?>,
    mixed: MutableState<Boolean>,
) {
    // Needs the store that loadCashierScreen opened.
    val pendingStore = checkNotNull(store.value)
    // The options call comes first, so if it fails, nothing is stored.
    val available = ApiProvider.api.cashierOptions()
    // Every mode other than Online also downloads and stores the offline package.
    if (mode.value != MobileUsageMode.Online) {
        val data = ApiProvider.api.cashierOfflineData()
        pendingStore.writePackage(data)
        dataPackage.value = data
    }
    options.applyOptions(rows, customer, payment, warehouse, register, available)
    // Prices are synced only outside Online mode, and only when applyOptions left both a customer
    // and a warehouse.
    if (mode.value != MobileUsageMode.Online && customer.value != null && warehouse.longValue > 0L) {
        syncPrices(customer, warehouse, mixed, payment, store)
    }
    // The day is marked as having data only after every step above has succeeded; a failure leaves
    // the flags as they were.
    pendingStore.markDataReceived(FieldDayStore.today())
    // Setting the flag moves the stage from NeedsData to ReadyToStart, unless the day has already
    // started or a closing draft exists.
    dataReceived.value = true
}

/** Brings the offline price cache of the chosen customer, warehouse and payment up to date. */
internal suspend fun syncPrices(
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    store: MutableState<CashierPendingStore?>,
) {
    val pendingStore = checkNotNull(store.value)
    // The profile is customer, warehouse and payment method; a mixed payment uses the method-1
    // prices, so mixed with payment 2 selected still asks for 1.
    val profile = CashierPriceProfile(checkNotNull(customer.value).id, warehouse.longValue, if (mixed.value) 1 else payment.intValue)
    val cache = pendingStore.prices(profile)
    // The cached prices, which may be none, shape the request; the answer is a delta, applied onto
    // that cache with the store's stock epoch and saved under the same profile.
    val delta = ApiProvider.api.cashierOfflinePrices(profile.request(cache))
    pendingStore.savePrices(profile, delta.apply(cache, pendingStore.stockEpoch()))
    pendingStore.blockWorkDate(null)
}

/** The basket as the server takes it; [expectedTotal] is the total the cashier saw. */
internal fun buildCashierBasket(
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    register: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    rows: MutableState<List<CashierRow>>,
    campaignIds: MutableState<Set<Long>>,
    loyaltyProgram: MutableState<Long?>,
    loyaltyUnits: MutableState<String>,
    mixedAmounts: MutableState<Map<Int, String>>,
    expectedTotal: BigDecimal?,
): CashierBasket = CashierBasket(
    customerId = checkNotNull(customer.value) { "Müşteri seçin." }.id,
    warehouseId = warehouse.longValue,
    registerId = register.longValue,
    paymentMethod = if (mixed.value) 4 else payment.intValue,
    expectedTotal = expectedTotal,
    lines = rows.value.map { CashierLine(it.product.id, it.quantity) },
    campaignRevisionIds = campaignIds.value.toList().ifEmpty { null },
    loyaltyProgramId = loyaltyProgram.value,
    loyaltyUnits = loyaltyUnits.value.replace(',', '.').toBigDecimalOrNull(),
    settlementParts = if (!mixed.value) null else mixedAmounts.value.mapNotNull { (method, amount) ->
        amount.replace(',', '.').toBigDecimalOrNull()?.takeIf { it.signum() > 0 }?.let {
            // For a mixed payment, only amounts that parse and are above zero become parts: {1:
            // "50,00", 2: "0", 3: "x"} yields one part of 50.00 for method 1. Only the cash part
            // carries the register id, and each build gives every part a fresh UUID. A mixed
            // basket sends method 4 with its parts; any other basket sends its payment code and no
            // parts.
            CashierPaymentPart(UUID.randomUUID().toString(), method, it, if (method == 1) register.longValue else null)
        }
    },
)

/** Prices the basket: on the server, or in Offline mode from the device's price cache. */
internal suspend fun calculateQuote(
    mode: State<MobileUsageMode?>,
    pendingSales: MutableState<List<CashierPending>>,
    campaignIds: MutableState<Set<Long>>,
    loyaltyProgram: MutableState<Long?>,
    mixed: MutableState<Boolean>,
    customer: MutableState<CashierOption?>,
    store: MutableState<CashierPendingStore?>,
    warehouse: MutableLongState,
    payment: MutableIntState,
    register: MutableLongState,
    rows: MutableState<List<CashierRow>>,
    loyaltyUnits: MutableState<String>,
    mixedAmounts: MutableState<Map<Int, String>>,
    commercialOptions: MutableState<CashierQuote?>,
): CashierQuote {
    // buildCashierBasket throws when no customer is chosen, before any pricing starts.
    val basket = buildCashierBasket(customer, warehouse, register, mixed, payment, rows, campaignIds, loyaltyProgram, loyaltyUnits, mixedAmounts, null)
    // Every mode except Offline prices on the server, and that quote is also kept in
    // commercialOptions.
    if (mode.value != MobileUsageMode.Offline) {
        return ApiProvider.api.cashierQuote(basket).also { commercialOptions.value = it }
    }
    val pendingStore = checkNotNull(store.value)
    // If there are no cached prices for this customer, warehouse and payment profile, the quote
    // ends with an error asking for a price sync. Mixed payments look up the method-1 profile,
    // just as syncPrices saved it.
    val cache = pendingStore.prices(CashierPriceProfile(basket.customerId, basket.warehouseId, if (mixed.value) 1 else payment.intValue))
        ?: error("Bu ürün veya ödeme yöntemi için geçerli çevrimdışı fiyat yok. Fiyatları eşitleyin.")
    // Quantities already held in sales queued offline are summed per product and passed on: two
    // queued sales holding 2 and 3 of product 7 give 7 → 5.
    val reserved = pendingSales.value.filter { it.queuedOffline }.flatMap { it.basket.lines }
        .groupBy { it.productId }.mapValues { (_, lines) -> lines.sumOf { it.quantity } }
    // The copy stamps today's date as the offline sale date.
    return cache.quote(basket.copy(offlineSaleDate = FieldDayStore.today()), reserved, pendingStore.stockEpoch())
}

/** Adds one of [product]; a product already in the basket gets one more. */
internal fun addProduct(
    rows: MutableState<List<CashierRow>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
    product: CashierOption,
) {
    // This function keeps at most one row per product id; a repeated product adds to its row.
    val row = rows.value.firstOrNull { it.product.id == product.id }
    // The cap applies to an existing row: a row at 9,998 still takes one more and reaches 9,999,
    // and the next add is refused with an error.
    if (row != null && row.quantity >= 9_999) {
        error.value = "Bir üründen en fazla 9.999 adet eklenebilir."
        return
    }
    error.value = null
    // Identity (===) picks exactly the row found above; a new product is appended as
    // CashierRow(product).
    rows.value = if (row == null) rows.value + CashierRow(product) else rows.value.map { if (it === row) it.copy(quantity = it.quantity + 1) else it }
    // Any change to the basket drops the quote, so the basket must be priced again.
    quote.value = null
}

/**
 * Looks a code up (the device's package in Offline mode, else the server) and adds its product;
 * several matches open the choice. Codes read while one is looked up wait in [scanQueue].
 */
internal fun scanBarcode(
    editable: Boolean,
    scanQueue: ArrayDeque<String>,
    errorState: MutableState<String?>,
    barcodeState: MutableState<String>,
    coroutine: CoroutineScope,
    scanningState: MutableState<Boolean>,
    choosingProductState: MutableState<Boolean>,
    modeState: State<MobileUsageMode?>,
    dataPackageState: MutableState<CashierOfflineData?>,
    rowsState: MutableState<List<CashierRow>>,
    quoteState: MutableState<CashierQuote?>,
    matchesState: MutableState<List<CashierOption>>,
    code: String,
) {
    val value = code.trim()
    // Codes read while the basket is not editable, or blank after trimming, are dropped, not
    // queued.
    if (!editable || value.isEmpty()) return
    // The field clears at once, even for a code that is then queued.
    barcodeState.value = ""
    // While a lookup runs or the choice is open, the code waits in the queue.
    if (scanningState.value || choosingProductState.value) {
        scanQueue.addLast(value)
        return
    }
    // scanning is set before the launch, so a code read at the same moment is queued.
    scanningState.value = true
    errorState.value = null
    coroutine.launch {
        // Records whether this lookup opened the choice; if it did, the queue waits for
        // cashierScreenCloseProductChoice.
        var choosing = false
        try {
            // Offline mode with a loaded package looks the code up in the package; any other case
            // asks the server.
            val offline = dataPackageState.value?.takeIf { modeState.value == MobileUsageMode.Offline }
            val found = offline?.matchingBarcode(value) ?: ApiProvider.api.cashierProducts(value)
            // 0 matches show an error, 1 match is added at once, and 2 or more open the choice
            // with the matches.
            when (found.products.size) {
                0 -> errorState.value = "Ürün bulunamadı."
                1 -> addProduct(rowsState, quoteState, errorState, found.products.single())
                else -> {
                    matchesState.value = found.products
                    choosingProductState.value = true
                    choosing = true
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            errorState.value = userMessage(exception, "Ürün bulunamadı.")
        } finally {
            // scanning is cleared before the next queued code is taken, so that code is looked up
            // now instead of going back into the queue.
            scanningState.value = false
        }
        // Queued codes are replayed one at a time with editable true, each lookup taking the next
        // code when it ends; a cancelled lookup leaves the queue as it is.
        if (!choosing) scanQueue.removeFirstOrNull()?.let {
            scanBarcode(true, scanQueue, errorState, barcodeState, coroutine, scanningState, choosingProductState, modeState, dataPackageState, rowsState, quoteState, matchesState, it)
        }
    }
}

/** Closes the product choice and goes on with the next waiting code. */
internal fun cashierScreenCloseProductChoice(
    matches: MutableState<List<CashierOption>>,
    choosingProduct: MutableState<Boolean>,
    scanQueue: ArrayDeque<String>,
    coroutine: CoroutineScope,
    scanning: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
    rows: MutableState<List<CashierRow>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
) {
    matches.value = emptyList()
    choosingProduct.value = false
    // The next code gets a fresh, unremembered barcode state, so clearing it leaves the screen's
    // field alone.
    scanQueue.removeFirstOrNull()?.let {
        scanBarcode(true, scanQueue, error, mutableStateOf(""), coroutine, scanning, choosingProduct, mode, dataPackage, rows, quote, matches, it)
    }
}

/**
 * Sends a saved sale under its key. The server's answer removes it from the queue and shows the
 * result; a refusal removes it too and keeps the key, so the automatic retry skips it.
 */
internal suspend fun submit(
    store: MutableState<CashierPendingStore?>,
    rejectedAutomaticKey: MutableState<String?>,
    pendingSales: MutableState<List<CashierPending>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
    result: MutableState<CashierResult?>,
    mode: State<MobileUsageMode?>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    request: CashierPending,
    retry: Boolean = false,
) {
    val pendingStore = checkNotNull(store.value)
    // In Offline mode, an offline-queued sale is sent only when retry is set; otherwise the call
    // returns and the sale stays queued.
    if (mode.value == MobileUsageMode.Offline && request.queuedOffline && !retry) return
    // Only HTTP errors are examined; any other failure, such as no connection, leaves the sale in
    // the queue and reaches the caller.
    val sale = try {
        // The sale's own key goes with every attempt to send it.
        ApiProvider.api.cashierSale(request.key, request.basket)
    } catch (exception: HttpException) {
        // A 4xx other than 401 or 409 removes the sale and records its key, so 422 is removed
        // while 409, 401 and any 5xx keep the sale queued. The error is thrown on in every case.
        if (exception.code() in 400..499 && exception.code() != 401 && exception.code() != 409) {
            pendingSales.value = pendingStore.remove(request.key)
            // Only the latest refused key is held; a new refusal replaces it.
            rejectedAutomaticKey.value = request.key
        }
        throw exception
    }
    // Success removes the sale as posted, clears the quote and error, and shows the result.
    pendingSales.value = pendingStore.remove(request.key, posted = true)
    quote.value = null
    error.value = null
    result.value = sale
}

/** Asks the server what became of a sale sent without an answer. */
internal suspend fun checkOutcome(
    error: MutableState<String?>,
    store: MutableState<CashierPendingStore?>,
    pendingSales: MutableState<List<CashierPending>>,
    result: MutableState<CashierResult?>,
    unresolved: CashierPending,
) {
    // If the server cannot answer, the exception reaches the caller and the sale stays pending.
    val sale = ApiProvider.api.cashierOutcome(unresolved.key)
    // The answer removes the sale as posted, just as a successful submit does.
    pendingSales.value = checkNotNull(store.value).remove(unresolved.key, posted = true)
    error.value = null
    result.value = sale
}

/** The submit button's work when no options are loaded: loads the screen again. */
internal fun CashierScreenPerformAction(
    context: Context,
    pendingSales: MutableState<List<CashierPending>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    store: MutableState<CashierPendingStore?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
    options: MutableState<CashierOptions?>,
    rows: MutableState<List<CashierRow>>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
): suspend () -> Unit = {
    runCashierLoad(context, pendingSales, parked, commercialHold, store, closingDraft, dayStarted, dataReceived, mode, dataPackage, options, rows, customer, payment, warehouse, register)
}

/** The error and progress rows above each list. */
internal fun status(scope: LazyListScope, error: MutableState<String?>, busy: MutableState<Boolean>, scanning: MutableState<Boolean>) {
    // The error row comes first, then a progress bar while the screen is busy or scanning, each
    // added as its own item.
    error.value?.let { message -> scope.item { Text(message, color = MaterialTheme.colorScheme.error) } }
    if (busy.value || scanning.value) scope.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
}

/** The single-list layout of a narrow screen, or one showing a result or a blocking sale. */
internal fun LazyListScope.CashierFallbackList(
    completed: CashierResult?,
    unresolved: CashierPending?,
    available: CashierOptions?,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    scanning: MutableState<Boolean>,
    detailId: MutableState<Long?>,
    result: MutableState<CashierResult?>,
    rows: MutableState<List<CashierRow>>,
    quote: MutableState<CashierQuote?>,
    received: MutableState<String>,
    payment: MutableIntState,
    options: MutableState<CashierOptions?>,
    customer: MutableState<CashierOption?>,
    context: Context,
    pendingSales: MutableState<List<CashierPending>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    store: MutableState<CashierPendingStore?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
    warehouse: MutableLongState,
    register: MutableLongState,
    coroutine: CoroutineScope,
    rejectedAutomaticKey: MutableState<String?>,
    mixed: MutableState<Boolean>,
    showPending: MutableState<Boolean>,
    editable: Boolean,
    loyaltyProgram: MutableState<Long?>,
    campaignIds: MutableState<Set<Long>>,
    loyaltyUnits: MutableState<String>,
    mixedAmounts: MutableState<Map<Int, String>>,
    canQuote: Boolean,
    commercialOptions: MutableState<CashierQuote?>,
    cashierOverlayOpen: Boolean,
    barcode: MutableState<String>,
    barcodeFocusRevision: MutableIntState,
    scanQueue: ArrayDeque<String>,
    choosingProduct: MutableState<Boolean>,
    matches: MutableState<List<CashierOption>>,
    showProductSearch: MutableState<Boolean>,
    confirmClearBasket: MutableState<Boolean>,
    keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    focusManager: androidx.compose.ui.focus.FocusManager,
    choosingCustomer: MutableState<Boolean>,
    creatingCustomer: MutableState<Boolean>,
) = CashierScreenLazyContent(
    completed, unresolved, available, error, busy, scanning, detailId, result, rows, quote, received, payment, options, customer, context,
    pendingSales, parked, commercialHold, store, closingDraft, dayStarted, dataReceived, mode, dataPackage, warehouse, register, coroutine,
    rejectedAutomaticKey, mixed, showPending, editable, loyaltyProgram, campaignIds, loyaltyUnits, mixedAmounts, canQuote, commercialOptions,
    cashierOverlayOpen, barcode, barcodeFocusRevision, scanQueue, choosingProduct, matches, showProductSearch, confirmClearBasket, keyboard,
    focusManager, choosingCustomer, creatingCustomer,
)(this)

/** The unresolved sale's card as a list item. */
internal fun CashierScreenUnresolvedItem(
    unresolved: CashierPending,
    pendingSales: MutableState<List<CashierPending>>,
    error: MutableState<String?>,
    store: MutableState<CashierPendingStore?>,
    result: MutableState<CashierResult?>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    rejectedAutomaticKey: MutableState<String?>,
    quote: MutableState<CashierQuote?>,
    mode: State<MobileUsageMode>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    rows: MutableState<List<CashierRow>>,
    received: MutableState<String>,
    options: MutableState<CashierOptions?>,
    showPending: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    CashierPendingItem(unresolved, pendingSales, error, store, result, coroutine, busy, rejectedAutomaticKey, quote, mode, customer, warehouse, mixed, payment, rows, received, options, showPending)
}

/** The toolbar: title, the day's actions and the overflow menu. */
@Composable
internal fun CompactFieldToolbar(
    title: String,
    actionTag: String,
    actions: @Composable RowScope.() -> Unit,
    contentColor: Color = Color.Unspecified,
    showMenu: Boolean = true,
    menuContent: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    val menuOpen = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // weight(1f) lets the title take the leftover width, pushing the actions and the menu to
        // the right end.
        Text(title, Modifier.weight(1f), color = contentColor, style = MaterialTheme.typography.titleLarge)
        actions()
        // With showMenu false, the overflow button is left out entirely.
        if (showMenu) androidx.compose.foundation.layout.Box {
            IconButton({ menuOpen.value = true }, Modifier.testTag(actionTag)) { Icon(Icons.Default.MoreVert, "Menü", tint = contentColor) }
            // menuContent receives a dismiss lambda that closes the menu, for items to call after
            // they act.
            DropdownMenu(menuOpen.value, { menuOpen.value = false }) { menuContent { menuOpen.value = false } }
        }
    }
}

/** One action of a field or cashier toolbar: a small coloured button with its word. */
@Composable
internal fun FieldToolbarAction(text: String, color: Color, enabled: Boolean, icon: ImageVector? = null, onClick: () -> Unit) {
    // White text and icon on the given colour, with 10 dp of side padding so the button stays
    // narrow in the toolbar.
    androidx.compose.material3.Button(
        onClick,
        enabled = enabled,
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp),
    ) {
        icon?.let { Icon(it, null, Modifier.padding(end = 4.dp)) }
        Text(text)
    }
}


/** The toolbar's actions slot: the day's actions for the current stage. */
@Composable
internal fun RowScope.CashierToolbarMenu(
    dayStage: CashierDayStage,
    pending: CashierPending?,
    busy: MutableState<Boolean>,
    scanning: MutableState<Boolean>,
    store: MutableState<CashierPendingStore?>,
    result: MutableState<CashierResult?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    scope: CoroutineScope,
    error: MutableState<String?>,
    rows: MutableState<List<CashierRow>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    showClosing: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    options: MutableState<CashierOptions?>,
    customer: MutableState<CashierOption?>,
    payment: MutableIntState,
    warehouse: MutableLongState,
    register: MutableLongState,
    dataPackage: MutableState<CashierOfflineData?>,
    mixed: MutableState<Boolean>,
) = CashierToolbarActions(
    dayStage, pending, busy, scanning, store, result, closingDraft, dayStarted, dataReceived, scope, error, rows, parked, commercialHold,
    showClosing, mode, options, customer, payment, warehouse, register, dataPackage, mixed,
)

/** The typed-code field of the basket; Enter or the add button looks the code up. */
@Composable
internal fun CashierBarcodeField(
    value: String,
    editable: Boolean,
    focusable: Boolean,
    focusRevision: Int,
    modifier: Modifier,
    onChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Remembered so the same requester stays attached across recompositions.
    val focus = remember { androidx.compose.ui.focus.FocusRequester() }
    // Keyed on the revision and both flags, so focus is asked for again whenever the revision is
    // bumped or the field becomes focusable and editable. runCatching drops the exception that
    // requestFocus throws if the requester is not attached yet.
    LaunchedEffect(focusRevision, focusable, editable) { if (focusable && editable) runCatching { focus.requestFocus() } }
    OutlinedTextField(
        value,
        onChange,
        modifier.heightIn(min = CashierControlHeight).focusRequester(focus).testTag("cashier.barcode"),
        enabled = editable,
        singleLine = true,
        label = { Text("Barkod veya ürün kodu") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
    )
}

/** Sets the typed code. */
internal class CashierBarcodeChange(private val barcode: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        barcode.value = value
    }
}

/** The camera button beside the code field. */
internal fun CashierBarcodeSearchContent(editable: Boolean): @Composable (() -> Unit) -> Unit = { ScannerButtonContent(editable, it) }

/** Digits and a delete key for typing a code without the keyboard. */
@Composable
internal fun CashierBarcodeKeypad(value: String, editable: Boolean, edit: ((String) -> String) -> Unit) {
    // Eleven equal-width keys, the ten digits then delete; each key passes edit a transform of the
    // current text rather than a new value.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        ("1234567890").forEach { digit ->
            TextButton({ edit { it + digit } }, Modifier.weight(1f), enabled = editable) { Text(digit.toString()) }
        }
        // Delete drops the last character and is off while the text is empty.
        TextButton({ edit { it.dropLast(1) } }, Modifier.weight(1f), enabled = editable && value.isNotEmpty()) { Text("⌫") }
    }
}

/** A choice among [choices] (warehouse, register) as a menu. */
@Composable
internal fun CashierChoice(label: String, choices: List<CashierOption>, selected: Long, editable: Boolean, choose: (Long) -> Unit) {
    val open = remember { mutableStateOf(false) }
    androidx.compose.foundation.layout.Box {
        TextButton({ open.value = true }, enabled = editable) {
            // A selected id missing from the choices, such as 0 for none, shows Seçin.
            Text("$label: " + (choices.firstOrNull { it.id == selected }?.name ?: "Seçin"))
        }
        DropdownMenu(open.value, { open.value = false }) {
            choices.forEach { option ->
                DropdownMenuItem(text = { Text(option.name) }, onClick = { open.value = false; choose(option.id) })
            }
        }
    }
}

/** A resource the cashier may not change, shown by name. */
@Composable
internal fun CashierFixedResource(label: String, choices: List<CashierOption>, selected: Long) {
    // An id not among the choices shows a dash.
    CashierValueRow(label, choices.firstOrNull { it.id == selected }?.name ?: "—")
}

/** The payment step: total, method, amount received and the change; completing saves and sends the sale. */
@Composable
private fun CashierPaymentDialog(
    quote: MutableState<CashierQuote?>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    register: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    rows: MutableState<List<CashierRow>>,
    campaignIds: MutableState<Set<Long>>,
    loyaltyProgram: MutableState<Long?>,
    loyaltyUnits: MutableState<String>,
    mixedAmounts: MutableState<Map<Int, String>>,
    store: MutableState<CashierPendingStore?>,
    pendingSales: MutableState<List<CashierPending>>,
    showPayment: MutableState<Boolean>,
    showPending: MutableState<Boolean>,
    received: MutableState<String>,
    rejectedAutomaticKey: MutableState<String?>,
    error: MutableState<String?>,
    result: MutableState<CashierResult?>,
    mode: State<MobileUsageMode>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
) {
    // Without a quote, the total reads — and Satışı tamamla stays off.
    val priced = quote.value
    val total = priced?.grandTotal
    // The received text with the comma read as the decimal point, so 100,00 gives 100.00; it feeds
    // both the change row and the confirm button.
    val paid = received.value.replace(',', '.').toBigDecimalOrNull()
    AlertDialog(
        onDismissRequest = { showPayment.value = false },
        title = { Text("Tahsilat") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                CashierValueRow("Toplam", total?.let(::cashierMoney) ?: "—")
                CashierValueRow("Ödeme", cashierPaymentName(payment.intValue))
                // Only a cash payment asks for the amount received.
                if (payment.intValue == 1) {
                    OutlinedTextField(received.value, { received.value = it }, label = { Text("Alınan tutar") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                    // The change shows only once the amount covers the total: a total of 87.50
                    // with 100 received shows 12.50.
                    if (paid != null && total != null && paid >= total) CashierValueRow("Para üstü", cashierMoney(paid - total))
                }
            }
        },
        confirmButton = {
            CashierButton(
                {
                    // The button needs a quote and no work running. For cash, the received text
                    // may be blank, but if filled it must cover the total, so 40 against a total
                    // of 50 keeps the button off.
                    perform(coroutine, busy, error) {
                        CashierSubmit(
                            checkNotNull(priced), customer, warehouse, register, mixed, payment, rows, campaignIds, loyaltyProgram, loyaltyUnits,
                            mixedAmounts, store, pendingSales, showPayment, showPending, quote, received, rejectedAutomaticKey, error, result, mode,
                        )()
                    }
                },
                enabled = priced != null && !busy.value && (payment.intValue != 1 || received.value.isBlank() || (paid != null && total != null && paid >= total)),
                primary = true,
            ) { Text("Satışı tamamla") }
        },
        dismissButton = { TextButton({ showPayment.value = false }) { Text("Vazgeç") } },
    )
}

/** The basket column: hold, offer, code input, basket header and rows. */
internal fun basketSection(
    lazyColumn: LazyListScope,
    commercialHold: MutableState<CashierPending?>,
    editable: Boolean,
    store: MutableState<CashierPendingStore?>,
    pendingSales: MutableState<List<CashierPending>>,
    showPending: MutableState<Boolean>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    quote: MutableState<CashierQuote?>,
    mode: State<MobileUsageMode>,
    loyaltyProgram: MutableState<Long?>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    register: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    rows: MutableState<List<CashierRow>>,
    campaignIds: MutableState<Set<Long>>,
    loyaltyUnits: MutableState<String>,
    mixedAmounts: MutableState<Map<Int, String>>,
    received: MutableState<String>,
    canQuote: Boolean,
    commercialOptions: MutableState<CashierQuote?>,
    cashierOverlayOpen: Boolean,
    barcode: MutableState<String>,
    barcodeFocusRevision: MutableIntState,
    scanQueue: ArrayDeque<String>,
    scanning: MutableState<Boolean>,
    choosingProduct: MutableState<Boolean>,
    dataPackage: MutableState<CashierOfflineData?>,
    matches: MutableState<List<CashierOption>>,
    showProductSearch: MutableState<Boolean>,
    parked: MutableState<CashierParkedBasket?>,
    options: MutableState<CashierOptions?>,
    confirmClearBasket: MutableState<Boolean>,
    keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    focusManager: androidx.compose.ui.focus.FocusManager,
    available: CashierOptions,
) = with(CashierBoxWithConstraintsContent.Companion) {
    // with brings the companion's member extension invokeBasketSection into scope, and it is then
    // called on the given lazy list.
    lazyColumn.invokeBasketSection(
        commercialHold, editable, store, pendingSales, showPending, coroutine, busy, error, quote, mode, loyaltyProgram, customer, warehouse,
        register, mixed, payment, rows, campaignIds, loyaltyUnits, mixedAmounts, received, canQuote, commercialOptions, cashierOverlayOpen,
        barcode, barcodeFocusRevision, scanQueue, choosingProduct, scanning, dataPackage, matches, showProductSearch, parked, options,
        confirmClearBasket, keyboard, focusManager, available,
    )
}

/** The payment column: customer, warehouse and register. */
internal fun paymentSection(
    lazyColumn: LazyListScope,
    editable: Boolean,
    customer: MutableState<CashierOption?>,
    choosingCustomer: MutableState<Boolean>,
    creatingCustomer: MutableState<Boolean>,
    warehouse: MutableLongState,
    quote: MutableState<CashierQuote?>,
    register: MutableLongState,
    available: CashierOptions,
) = with(CashierBoxWithConstraintsContent.Companion) {
    lazyColumn.invokePaymentSection(editable, customer, choosingCustomer, creatingCustomer, warehouse, quote, register, available)
}

// The cards of the basket and payment columns, each built from its piece.
internal fun ColumnScope.CashierHoldCard(
    savedHold: CashierPending,
    editable: Boolean,
    store: MutableState<CashierPendingStore?>,
    pendingSales: MutableState<List<CashierPending>>,
    commercialHold: MutableState<CashierPending?>,
    showPending: MutableState<Boolean>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
): @Composable () -> Unit = { PendingHoldSection(savedHold, editable, store, pendingSales, commercialHold, showPending, coroutine, busy, error)(this) }

internal fun ColumnScope.CashierOfferCard(
    offer: CashierQuote,
    editable: Boolean,
    campaignIds: MutableState<Set<Long>>,
    quote: MutableState<CashierQuote?>,
    loyaltyProgram: MutableState<Long?>,
    loyaltyUnits: MutableState<String>,
): @Composable () -> Unit = { BasketOfferSectionContent(offer, editable, campaignIds, quote, loyaltyProgram, loyaltyUnits) }

internal fun ColumnScope.CashierInputCard(
    editable: Boolean,
    cashierOverlayOpen: Boolean,
    barcodeState: MutableState<String>,
    barcodeFocusRevisionState: MutableIntState,
    scanQueue: ArrayDeque<String>,
    errorState: MutableState<String?>,
    coroutineScope: CoroutineScope,
    scanningState: MutableState<Boolean>,
    choosingProductState: MutableState<Boolean>,
    modeState: State<MobileUsageMode>,
    dataPackageState: MutableState<CashierOfflineData?>,
    rowsState: MutableState<List<CashierRow>>,
    quoteState: MutableState<CashierQuote?>,
    matchesState: MutableState<List<CashierOption>>,
    showProductSearchState: MutableState<Boolean>,
): @Composable () -> Unit = {
    with(
        CashierBasketRowContent(
            editable, cashierOverlayOpen, barcodeState, barcodeFocusRevisionState, scanQueue, errorState, coroutineScope, scanningState,
            choosingProductState, modeState, dataPackageState, rowsState, quoteState, matchesState, showProductSearchState,
        ),
    ) { invoke() }
}

internal fun ColumnScope.CashierSearchCard(
    rows: MutableState<List<CashierRow>>,
    editable: Boolean,
    quote: MutableState<CashierQuote?>,
    barcodeFocusRevision: MutableIntState,
    keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    focusManager: androidx.compose.ui.focus.FocusManager,
    error: MutableState<String?>,
): @Composable () -> Unit = { BasketSectionRowContent(rows, editable, quote, barcodeFocusRevision, keyboard, focusManager, error)(this) }

internal fun ColumnScope.CashierPaymentCard(
    available: CashierOptions,
    editable: Boolean,
    customer: MutableState<CashierOption?>,
    choosingCustomer: MutableState<Boolean>,
    creatingCustomer: MutableState<Boolean>,
    warehouse: MutableLongState,
    quote: MutableState<CashierQuote?>,
    register: MutableLongState,
): @Composable () -> Unit = { CashierPaymentSectionContent(available, editable, customer, choosingCustomer, creatingCustomer, warehouse, quote, register) }

internal fun CashierReservedQuoteAction(
    quote: CashierQuote,
    customerState: MutableState<CashierOption?>,
    warehouseState: MutableLongState,
    registerState: MutableLongState,
    mixedState: MutableState<Boolean>,
    paymentState: MutableIntState,
    rowsState: MutableState<List<CashierRow>>,
    campaignIdsState: MutableState<Set<Long>>,
    loyaltyProgramState: MutableState<Long?>,
    loyaltyUnitsState: MutableState<String>,
    mixedAmountsState: MutableState<Map<Int, String>>,
    storeState: MutableState<CashierPendingStore?>,
    commercialHoldState: MutableState<CashierPending?>,
    quoteState: MutableState<CashierQuote?>,
    receivedState: MutableState<String>,
    coroutineScope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) = ReserveHoldClick(
    quote, customerState, warehouseState, registerState, mixedState, paymentState, rowsState, campaignIdsState, loyaltyProgramState,
    loyaltyUnitsState, mixedAmountsState, storeState, commercialHoldState, quoteState, receivedState, coroutineScope, busyState, errorState,
)

/** The completed sale's card body. */
@Composable
internal fun ColumnScope.CashierSectionBody(
    completed: CashierResult?,
    detailId: MutableState<Long?>,
    result: MutableState<CashierResult?>,
    rows: MutableState<List<CashierRow>>,
    quote: MutableState<CashierQuote?>,
    received: MutableState<String>,
    payment: MutableIntState,
    options: MutableState<CashierOptions?>,
    customer: MutableState<CashierOption?>,
    context: Context,
    pendingSales: MutableState<List<CashierPending>>,
    parked: MutableState<CashierParkedBasket?>,
    commercialHold: MutableState<CashierPending?>,
    store: MutableState<CashierPendingStore?>,
    closingDraft: MutableState<CashierClosingCommand?>,
    dayStarted: MutableState<Boolean>,
    dataReceived: MutableState<Boolean>,
    mode: State<MobileUsageMode>,
    dataPackage: MutableState<CashierOfflineData?>,
    warehouse: MutableLongState,
    register: MutableLongState,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Nothing is drawn when there is no completed sale.
    if (completed != null) with(
        CashierSectionCardContent(
            completed, detailId, result, rows, quote, received, payment, options, customer, context, pendingSales, parked, commercialHold,
            store, closingDraft, dayStarted, dataReceived, mode, dataPackage, warehouse, register, coroutine, busy, error,
        ),
    ) { invoke() }
}

/** Parks the basket (the park action's work). */
internal fun LoadParkedBasket(
    available: CashierOptions,
    rowsState: MutableState<List<CashierRow>>,
    customerState: MutableState<CashierOption?>,
    warehouseState: MutableLongState,
    registerState: MutableLongState,
    paymentState: MutableIntState,
    storeState: MutableState<CashierPendingStore?>,
    parkedState: MutableState<CashierParkedBasket?>,
    quoteState: MutableState<CashierQuote?>,
    receivedState: MutableState<String>,
    optionsState: MutableState<CashierOptions?>,
) = CashierParkBasketAction(available, rowsState, customerState, warehouseState, registerState, paymentState, storeState, parkedState, quoteState, receivedState, optionsState)

/** The work date of the cashier's day, as holds record it. */
internal fun workDate(): String = FieldDayStore.today()

// The restore step's state setters.
internal fun setRows(state: MutableState<List<CashierRow>>, rows: List<CashierRow>) { state.value = rows }
internal fun setCustomer(state: MutableState<CashierOption?>, customer: CashierOption?) { state.value = customer }
internal fun setWarehouse(state: MutableLongState, id: Long) { state.longValue = id }
internal fun setRegister(state: MutableLongState, id: Long) { state.longValue = id }
internal fun setPayment(state: MutableIntState, method: Int) { state.intValue = method }
internal fun setQuote(state: MutableState<CashierQuote?>, quote: CashierQuote?) { state.value = quote }
internal fun setReceived(state: MutableState<String>, text: String) { state.value = text }
internal fun setParked(state: MutableState<CashierParkedBasket?>, basket: CashierParkedBasket?) { state.value = basket }
