package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The products (parts) put on a service ticket: an order (DocumentKind.Order) whose source is the
 * ticket. Its options come from the ticket's parts options (loadDocumentFormOptions), a product
 * line is priced by the parts preview, a currency change re-prices the lines
 * (updateServiceExchangeRate) and saveServiceOrder sends the order; the ticket then shows it.
 */
@Composable
internal fun ServiceProductsInlineEditor(ticket: Long, customerId: Long, enabled: Boolean, onSaved: () -> Unit) {
    val identity = ApiProvider.currentScope ?: return
    val scope = rememberCoroutineScope()
    val initialized = rememberSaveable(ticket) { ServiceProductsInlineEditorInitialized() }
    val lines = rememberSaveable(ticket, stateSaver = Saver<List<DocumentLineState>, String>({ ServiceProductsInlineEditorLinesSaver(this, it) }, ServiceProductsInlineEditorParseLines)) {
        ServiceProductsInlineEditorLinesState()
    }
    val payment = rememberSaveable(ticket) { ServiceProductsInlineEditorPaymentState() }
    val currency = rememberSaveable(ticket) { ServiceProductsInlineEditorCurrencyInit() }
    val rate = rememberSaveable(ticket) { ServiceProductsInlineEditorRateState() }
    val date = rememberSaveable(ticket) { ServiceProductsInlineEditorDate() }
    val pending = rememberSaveable(ticket) { ServiceProductsInlineEditorPendingState() }
    val products = remember(ticket) { mutableStateOf(emptyList<JsonObject>()) }
    val error = remember(ticket) { mutableStateOf<String?>(null) }
    val saving = remember(ticket) { mutableStateOf(false) }
    val rateLoading = remember(ticket) { mutableStateOf(false) }
    val productId = remember(ticket) { mutableStateOf(0L) }
    val quantity = remember(ticket) { mutableStateOf("1") }
    val discount = remember(ticket) { ServiceProductsInlineEditorDiscount() }
    LaunchedEffect(ticket, identity) {
        try {
            // The order form's other choices (warehouses, registers, ...) are not asked for here.
            loadDocumentFormOptions(
                null, false, DocumentKind.Order, ticket, customerId, date.value, null, null, null, initialized,
                mutableStateOf(emptyList()), products, mutableStateOf(emptyList()), mutableStateOf(emptyList()), mutableStateOf(false),
                mutableStateOf(emptyList()), mutableStateOf(customerId), payment, mutableStateOf(null), mutableStateOf(null), currency,
                lines, mutableStateOf(""), mutableStateOf(""), mutableStateOf(""),
            )
            initialized.value = true
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Ürün seçenekleri yüklenemedi.")
        }
    }
    val free = enabled && !saving.value && !rateLoading.value && pending.value == null
    AppCard {
        SourceTicketHintText(ticket)
        SimplePicker("Ödeme şekli", paymentOptions, payment.value) { payment.value = it }
        StringPicker("Para birimi", listOf("TRY", "USD", "EUR", "GBP"), currency.value) { code ->
            if (code != currency.value && free) {
                rateLoading.value = true
                error.value = null
                scope.launch { updateServiceExchangeRate(code, identity, rate, date, lines, currency, error, rateLoading) }
            }
        }
        if (currency.value != "TRY") MutedText("Kur: ${rate.value}")
        JsonPicker("Ürün", products.value, productId.value) { productId.value = it }
        OutlinedTextField(
            quantity.value, { quantity.value = it }, Modifier.fillMaxWidth(), enabled = free, label = { Text("Miktar") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            discount.value, { discount.value = it }, Modifier.fillMaxWidth(), enabled = free, label = { Text("İndirim %") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        KobiOutlinedButton({
            val amount = decimalOrNull(quantity.value)
            if (productId.value == 0L || amount == null || amount <= 0.0) error.value = "Ürün ve miktar seçin."
            else scope.launch {
                try {
                    // The server prices the line for the order's date, payment, currency and rate.
                    val preview = ApiProvider.api.servicePartPreview(ticket, productId.value, date.value, payment.value, currency.value, decimal(rate.value), amount, 1, decimal(discount.value), null)
                    lines.value = lines.value + DocumentLineState(
                        productId = productId.value, quantity = quantity.value, unitPrice = preview.text("unitPrice"), discountRate = discount.value.ifBlank { "0" },
                        productName = preview.text("productName"), lineTotal = preview.text("lineTotal").toDoubleOrNull(),
                    )
                    error.value = null
                } catch (exception: Exception) {
                    if (exception is CancellationException) throw exception
                    error.value = userMessage(exception, "Ürün fiyatı alınamadı.")
                }
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = free) { Text("Ürün ekle") }
        lines.value.forEach { line -> Text("${line.productName} · ${line.quantity} × ${line.unitPrice} ${currency.value}" + if (decimal(line.discountRate) != 0.0) " · %${line.discountRate} indirim" else "") }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        KobiButton({
            saving.value = true
            error.value = null
            scope.launch {
                saveServiceOrder(identity, ticket, customerId, null, { saving.value = it }, { lines.value = emptyList(); onSaved() }, pending, date, payment, currency, rate, false, lines, error, saving)
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = enabled && !saving.value && !rateLoading.value && lines.value.isNotEmpty()) { Text("Siparişi kaydet") }
    }
}

/** The products already ordered for the ticket (its parts orders' lines). */
@Composable
internal fun ServiceProductSummary(products: List<JsonObject>, error: String?) {
    AppCard {
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (products.isEmpty()) MutedText("Bu servis fişine ürün eklenmedi.")
        products.forEach { row -> Text("${row.text("productName")} · ${row.text("quantity")} adet · ${row.text("lineTotal")} ${row.text("currencyCode")}") }
    }
}
