/*
 * Drives the "return from invoice" flow: the screen loads return options for the chosen source
 * invoice, turns each returnable line into a ReturnSourceLineState, lets the user set quantities
 * plus a warehouse and stock condition per line, validates, and posts the return. All state lives
 * in remembered MutableState values in SalesReturnInvoiceFormScreen and is handed to
 * SalesReturnInvoiceLazyContent and the line dialog. Two LaunchedEffects do the work: one reloads
 * on invoice change, the other posts once the save button sets saving to true. The small
 * composables and key adapters are the pieces the lazy content places.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sRows
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.util.UUID

/** Two states of one source invoice line. */
fun sameSalesReturnLine(first: ReturnSourceLineState, second: ReturnSourceLineState) = first.sourceLineId == second.sourceLineId

/**
 * The key is built from sourceLineId, so it stays stable across reloads. Two lines sharing a
 * sourceLineId would collide, and lazy lists require distinct keys.
 */
internal val SalesReturnLineKey: (ReturnSourceLineState) -> Any = { "return-line-${it.sourceLineId}" }
internal val SalesReturnInvoiceItemsContentType: (ReturnSourceLineState) -> Any? = { "return-line" }

/**
 * Adapts a per-line function to the index-based form that lazy item APIs take. The index must fall
 * within lines; the content-type adapter below works the same way.
 */
internal class SalesReturnInvoiceItemsKeyed(private val key: (ReturnSourceLineState) -> Any, private val lines: List<ReturnSourceLineState>) : (Int) -> Any {
    override fun invoke(index: Int) = key(lines[index])
}

internal class SalesReturnInvoiceItemsContentTyped(private val type: (ReturnSourceLineState) -> Any?, private val lines: List<ReturnSourceLineState>) : (Int) -> Any? {
    override fun invoke(index: Int) = type(lines[index])
}

/** A returnable line of the options answer. */
internal fun returnSourceLine(row: JsonObject) = ReturnSourceLineState(
    sourceLineId = row.long("sourceLineId"),
    productName = row.text("productName"),
    productCode = row.text("productCode"),
    unitSymbol = row.text("unitSymbol"),
    soldQuantity = row.text("soldQuantity"),
    returnedQuantity = row.text("returnedQuantity"),
    returnableQuantity = decimalOrNull(row.text("returnableQuantity")) ?: 0.0,
    warehouseId = row.long("warehouseId").takeIf { it > 0 },
    unitPrice = row.text("unitPrice").ifBlank { null },
)

/** The save check: a line's quantity must be a number within what can still be returned, and one line must be returned. */
internal fun salesReturnValidation(lines: List<ReturnSourceLineState>): String? {
    // Unparsable text becomes null here. The first branch catches every null, so the later
    // branches run only when each quantity parsed, which is what their non-null assertions rely
    // on.
    val quantities = lines.map { decimalOrNull(it.quantity) }
    return when {
        quantities.any { it == null || it < 0.0 } -> "Geçerli bir iade miktarı girin."
        // Example: with 5.0 returnable, typing "6" gives this message, while "5" passes.
        lines.zip(quantities).any { (line, quantity) -> quantity!! > line.returnableQuantity } -> "İade miktarı iade edilebilir miktarı aşamaz."
        // This also fires when the line list is empty: both checks above find nothing, and none()
        // is true on an empty list.
        quantities.none { it!! > 0.0 } -> "En az bir satır için iade miktarı girin."
        else -> null
    }
}

@Composable internal fun SalesReturnInvoiceErrorItem(error: String) = ErrorBanner(error)
@Composable internal fun SalesReturnInvoiceLoadingProgress() = CircularProgressIndicator()
@Composable internal fun SalesReturnInvoiceSourceMapHeading() = Text("İade edilecek faturayı seçin", fontWeight = FontWeight.Bold)
@Composable internal fun SalesReturnInvoiceDetailsHeading() = Text("İade bilgileri", fontWeight = FontWeight.Bold)
@Composable internal fun SalesReturnInvoiceItemsHeading() = Text("İade edilecek ürünler", fontWeight = FontWeight.Bold)
@Composable internal fun SalesReturnInvoiceValidationMessage(message: String) = Text(message, color = MaterialTheme.colorScheme.error)

@Composable
internal fun SalesReturnInvoiceSourcePicker(existing: JsonObject?, invoices: List<JsonObject>, sourceInvoiceId: Long, onSelected: (Long) -> Unit) {
    // A saved return keeps its source invoice.
    if (existing != null) Text(existing.text("sourceInvoiceNumber"))
    else JsonPicker("Kaynak fatura", invoices, sourceInvoiceId, onSelected = onSelected)
}

@Composable
internal fun SalesReturnInvoiceNumberField(number: MutableState<String>) =
    OutlinedTextField(number.value, { number.value = it }, Modifier.fillMaxWidth(), label = { Text("İade numarası") }, singleLine = true)

@Composable
internal fun SalesReturnInvoiceDateField(date: MutableState<String>) = DateField(date.value, "İade tarihi") { date.value = it }

@Composable
internal fun SalesReturnInvoiceReasonField(reason: MutableState<String>) =
    OutlinedTextField(reason.value, { reason.value = it }, Modifier.fillMaxWidth(), label = { Text("İade nedeni (opsiyonel)") })

/**
 * Pressing save only sets saving to true; the screen's saving effect does the post and then resets
 * the flag. The button stays disabled while a validation message exists or a save is running.
 */
@Composable
internal fun SalesReturnInvoiceSaveButton(validation: String?, saving: MutableState<Boolean>) =
    KobiButton({ saving.value = true }, Modifier.fillMaxWidth(), enabled = validation == null && !saving.value) { Text(if (saving.value) "Kaydediliyor..." else "Kaydet") }

/** One source line: what was sold and returned, the quantity to return, and the link to its warehouse and stock condition. */
@Composable
internal fun SalesReturnInvoiceLineCard(line: ReturnSourceLineState, onQuantityChange: (String) -> Unit, onEditReasonRequest: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("${line.productCode} · ${line.productName}", fontWeight = FontWeight.SemiBold)
        Text("Satılan: ${line.soldQuantity} ${line.unitSymbol} · İade: ${line.returnedQuantity} · Kalan: ${line.returnableQuantity}", color = dashboardMuted)
        // The supporting text shows the line's own error when it has one, and otherwise the
        // returnable amount as a hint.
        OutlinedTextField(
            line.quantity, onQuantityChange, Modifier.fillMaxWidth().testTag("return.quantity"),
            label = { Text("İade miktarı") }, singleLine = true, isError = line.errorMessage != null,
            supportingText = { Text(line.errorMessage ?: "İade edilebilir miktar: ${line.returnableQuantity} ${line.unitSymbol}") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // Opening the warehouse and stock-condition editor is left to the caller through
        // onEditReasonRequest.
        KobiTextButton(onClick = onEditReasonRequest) { Text("Depo ve stok durumu") }
    }
}

/** "Faturadan döndür": a return of a sales invoice's lines, each up to what can still be returned. */
@Composable
internal fun SalesReturnInvoiceFormScreen(customerId: Long?, back: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val invoices = remember { mutableStateOf(emptyList<JsonObject>()) }
    val warehouses = remember { mutableStateOf(emptyList<JsonObject>()) }
    val sourceInvoiceId = remember { mutableStateOf(0L) }
    val number = remember { mutableStateOf("") }
    // The return date defaults to today in LocalDate's ISO text form.
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    val reason = remember { mutableStateOf("") }
    val lines = remember { mutableStateOf(emptyList<ReturnSourceLineState>()) }
    val editing = remember { mutableStateOf<ReturnSourceLineState?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Reruns whenever the selected source invoice changes. 0 means no invoice is picked and is
    // sent as null.
    LaunchedEffect(sourceInvoiceId.value) {
        loading.value = true
        runCatching { ApiProvider.api.salesReturnOptions(sourceInvoiceId.value.takeIf { it > 0 }, customerId) }
            .onSuccess { options ->
                invoices.value = options.sRows("invoices")
                warehouses.value = options.sRows("warehouses")
                // A successful load replaces the lines, discarding quantities typed for the
                // previous invoice. A failure keeps the earlier lists and only sets the error.
                lines.value = options.sRows("lines").map(::returnSourceLine)
                error.value = null
            }
            .onFailure { error.value = userMessage(it, "İade seçenekleri yüklenemedi.") }
        // Cleared after either outcome, so the spinner never sticks after a failure.
        loading.value = false
    }
    LaunchedEffect(saving.value) {
        // The effect also runs when saving turns back to false; this return keeps that run from
        // posting again.
        if (!saving.value) return@LaunchedEffect
        val body = mapOf(
            "sourceInvoiceId" to sourceInvoiceId.value,
            "returnNumber" to number.value.trim(),
            "returnDate" to date.value,
            "reason" to reason.value.trim(),
            "lines" to lines.value.filter { (decimalOrNull(it.quantity) ?: 0.0) > 0.0 }.map {
                // Only lines whose quantity parses above 0 are sent, because unparsable text
                // counts as 0. The quantity is trimmed and its comma becomes a dot, so " 2,5" is
                // sent as "2.5".
                mapOf("sourceLineId" to it.sourceLineId, "quantity" to it.quantity.trim().replace(',', '.'), "warehouseId" to it.warehouseId, "stockCondition" to it.stockCondition)
            },
        )
        // A fresh random UUID is made on each save attempt, so a retry after a failure sends a
        // different one.
        runCatching { ApiProvider.api.createSalesReturn(UUID.randomUUID().toString(), body) }
            .onSuccess { back() }
            .onFailure { error.value = userMessage(it, "İade kaydedilemedi.") }
        // The flag is reset after either outcome. After a failure this re-enables the save button,
        // with the error shown.
        saving.value = false
    }
    // The line dialog shows only while a line is being edited, and dismissing it clears editing.
    editing.value?.let { line ->
        AppDialog({ editing.value = null }) { Surface(shape = MaterialTheme.shapes.large) { SalesReturnLineContent(line, editing, warehouses, lines).Content() } }
    }
    // Validation is recomputed from the current lines on each composition, so the save button and
    // message follow every edit.
    val content = SalesReturnInvoiceLazyContent(null, salesReturnValidation(lines.value), error, loading, invoices, sourceInvoiceId, number, date, reason, lines, editing, saving)
    Scaffold(topBar = { PremiumTopBar("Faturadan iade", back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("return.form"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/** A new sales return: from an invoice's lines, or direct (no source invoice) on the document form. */
@Composable
internal fun SalesReturnCreateChoiceScreen(fromInvoice: () -> Unit, direct: () -> Unit, back: () -> Unit) {
    // Each button only calls the callback the caller gave; this screen keeps no state of its own.
    Scaffold(topBar = { PremiumTopBar("Yeni satış iadesi", back) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            KobiButton(fromInvoice, Modifier.fillMaxWidth()) { Text("Faturadan döndür") }
            KobiOutlinedButton(direct, Modifier.fillMaxWidth()) { Text("Doğrudan iade") }
        }
    }
}
