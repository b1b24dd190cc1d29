/*
 * Composable sections of the document form, the screen that owns their state, and the plain
 * functions that check, build and send a document. DocumentFormScreen keeps every field as a
 * remembered MutableState, loads options and any saved document in an effect keyed on kind and id,
 * and hands the states down; sections write to them directly. Saving runs in a fixed order: the
 * footer click sets attemptedDocumentSave, tests the derived checks and sets saveRequested; an
 * effect on that flag builds the body with documentPayload, sends it with saveDocument and clears
 * the flag. attemptedDocumentSave gates most field errors until a save was tried.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The document form's sections, as DocumentFormScreenLazyContent calls them. Where a fragment holds
// a section (the warehouse, register, number, date, payment-method, mixed-payment toggle,
// source-invoice, place, add-line and save items) the section hands on to it.

/** Payment methods of a sales document, by the ids the server uses. */
internal val paymentOptions = listOf(1 to "Nakit", 2 to "Kredi kartı", 3 to "Açık hesap", 4 to "Çek", 5 to "Senet")

internal enum class UiText(val s: String) { OfflineSaved("Gönderim bekliyor; bağlantı gelince aynı kayıt gönderilecek.") }

@Composable
internal fun WarningBanner(message: String) = NoticeBanner(message)

/** A product's title in pickers and line cards: its code, then its name. */
internal fun selectionTitle(product: JsonObject) = listOf(product.text("code"), product.text("name")).filter(String::isNotBlank).joinToString(" · ")

/**
 * Unlike selectionTitle, blank parts are kept, so code "A1", empty name and barcode "869" give "A1
 * 869"; the text is for matching, not display.
 */
internal fun JsonObject.selectionSearchText() = listOf(text("code"), text("name"), text("barcode")).joinToString(" ")

/** "Fotoğraftan ürün ekle": the rows read from a photo of the supplier's invoice join the lines. */
@Composable
internal fun LazyItemScope.PurchaseLinesSection(
    lines: MutableState<List<DocumentLineState>>,
    products: MutableState<List<JsonObject>>,
    quickOptions: MutableState<JsonObject?>,
    documentWarehouseId: MutableState<Long?>,
    partyId: MutableState<Long>,
) = PurchasePhotoPanel(products.value, quickOptions.value, documentWarehouseId.value, partyId.value, lines.value) { lines.value = it }

@Composable
internal fun LazyItemScope.DocumentFormHeader() = SectionLabel("BELGE")

/** The customer (or supplier) picker; a new party brings its payment mode and drops the loyalty choice. */
@Composable
internal fun LazyItemScope.SaveActionsSection(
    attemptedDocumentSave: MutableState<Boolean>,
    partyId: MutableState<Long>,
    loyaltyProgramId: MutableState<Long?>,
    loyaltyUnits: MutableState<String>,
    mixed: MutableState<Boolean>,
    kind: DocumentKind,
    paymentMethod: MutableState<Int>,
    parties: MutableState<List<JsonObject>>,
) {
    // The test tag lets UI tests find the party picker.
    Column(Modifier.testTag("document.party")) {
        JsonPicker(if (kind == DocumentKind.PurchaseInvoice) "Tedarikçi" else "Müşteri", parties.value, partyId.value) { id ->
            partyId.value = id
            // Loyalty program and units are cleared on every pick, even when the same party is
            // picked again.
            loyaltyProgramId.value = null
            loyaltyUnits.value = ""
            // Mode falls back to 0 when the picked id is not in the loaded list; 0 lies outside
            // 1..3, so the payment method is left alone.
            val mode = parties.value.firstOrNull { it.long("id") == id }?.int("customerPaymentMode") ?: 0
            // Only orders, sales invoices and sales returns take the party's mode, and only when
            // payment is not mixed; e.g. mode 3 on an Order sets payment 3, while mode 4 or any
            // Delivery changes nothing.
            if (!mixed.value && kind in listOf(DocumentKind.Order, DocumentKind.SalesInvoice, DocumentKind.SalesReturn) && mode in 1..3) paymentMethod.value = mode
        }
    }
}

/**
 * The fragment is built from the states and then applied to this item scope, which is how it draws
 * inside the list.
 */
@Composable
internal fun LazyItemScope.SourceInvoiceSection(sourceInvoiceId: MutableState<Long?>, lines: MutableState<List<DocumentLineState>>, sourceInvoices: MutableState<List<JsonObject>>) =
    MainActivityKt_DocumentFormScreen_14_1_4(sourceInvoiceId, lines, sourceInvoices)(this)

@Composable
internal fun LazyItemScope.PlaceSection(placeId: MutableState<Long?>, places: MutableState<List<JsonObject>>) =
    MainActivityKt_DocumentFormScreen_14_1_5(placeId, places)(this)

@Composable
internal fun LazyItemScope.WarehouseSection(
    attemptedDocumentSave: MutableState<Boolean>,
    documentWarehouseId: MutableState<Long?>,
    kind: DocumentKind,
    lines: MutableState<List<DocumentLineState>>,
    places: MutableState<List<JsonObject>>,
) = WarehouseFieldItem(attemptedDocumentSave, documentWarehouseId, kind, lines, places)(this)

@Composable
internal fun LazyItemScope.RegisterSection(invoiceRegisters: List<JsonObject>, attemptedDocumentSave: MutableState<Boolean>, placeId: MutableState<Long?>, currencyCode: MutableState<String>) =
    PlaceFieldItem(invoiceRegisters, attemptedDocumentSave, placeId, currencyCode)(this)

@Composable
internal fun LazyItemScope.NumberSection(isPurchaseReturn: Boolean, kind: DocumentKind, number: MutableState<String>) =
    NumberFieldItem(isPurchaseReturn, kind, number)(this)

@Composable
internal fun LazyItemScope.DateSection(attemptedDocumentSave: MutableState<Boolean>, date: MutableState<String>) =
    DocumentDateItem(attemptedDocumentSave, date)

@Composable
internal fun LazyItemScope.PaymentMethodSection(paymentMethod: MutableState<Int>) = PaymentMethodPickerItem(paymentMethod)(this)

/**
 * The fragment's Content gets all five states, since turning mixed payment on or off touches the
 * method, the rows and any pending save.
 */
@Composable
internal fun LazyItemScope.MixedPaymentSection(
    mixed: MutableState<Boolean>,
    paymentMethod: MutableState<Int>,
    mixedRows: MutableState<List<InvoicePaymentDraft>>,
    saveRequested: MutableState<Boolean>,
    pendingWrite: MutableState<String?>,
) = with(MixedPaymentRowItem(mixed, paymentMethod, mixedRows, saveRequested, pendingWrite)) { Content() }

@Composable
internal fun LazyItemScope.MixedPaymentWarning() = MutedText("Karma ödemede her pay kendi ödeme yöntemi ve kasasıyla kaydedilir.")

/** One share of a mixed payment: method, amount and, for immediate methods, its register. */
@Composable
internal fun LazyItemScope.MixedPaymentRow(
    row: InvoicePaymentDraft,
    registers: List<JsonObject>,
    saved: Boolean,
    baseCode: String,
    onChange: (InvoicePaymentDraft) -> Unit,
    onRemove: () -> Unit,
) = AppCard {
    // Every edit passes a copy of the row to onChange; the row is never mutated, so the caller
    // must replace it in its list.
    SimplePicker("Ödeme yöntemi", paymentOptions, row.paymentMethod) { onChange(row.copy(paymentMethod = it)) }
    // The amount error waits for saved; a null decimalAmount marks text that could not be read as
    // a number, and then the field is flagged with a hint.
    OutlinedTextField(
        row.amountText, { onChange(row.copy(amountText = it)) }, Modifier.fillMaxWidth(),
        label = { Text("Tutar ($baseCode)") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        isError = saved && row.decimalAmount == null,
        supportingText = if (saved && row.decimalAmount == null) { { Text("Geçerli bir pay tutarı girin.") } } else null,
    )
    // The register field appears only for immediate methods; after a save try it flags a register
    // id that is not among the given registers, which includes a share with no register yet.
    if (row.immediate) MobileFormField(if (saved && registers.none { it.long("id") == row.register }) "Ödeme payı için kasa seçin." else null, null) {
        JsonPicker("Kasa", registers, row.register) { onChange(row.copy(register = it)) }
    }
    com.telmetix.design.KobiTextButton(onClick = onRemove) { Text("Payı kaldır") }
}

/**
 * Shares whose amount cannot be read are skipped rather than failing the sum; e.g. 100, "x" and
 * 50.5 total 150.5.
 */
@Composable
internal fun LazyItemScope.MixedPaymentTotal(rows: List<InvoicePaymentDraft>, currencyCode: String) =
    DetailRow("Paylar toplamı", money(rows.mapNotNull { it.decimalAmount }.fold(java.math.BigDecimal.ZERO, java.math.BigDecimal::add), currencyCode))

/**
 * These ids go out as electronicKind, which documentPayload sends only for sales invoices.
 */
@Composable
internal fun LazyItemScope.ElectronicKindSection(electronicKind: MutableState<Int>) =
    SimplePicker("Belge türü", listOf(1 to "e-Arşiv", 2 to "e-Fatura", 3 to "Kağıt"), electronicKind.value) { electronicKind.value = it }

@Composable
internal fun LazyItemScope.StockMovementSection(createsStockMovement: MutableState<Boolean>) =
    ToggleRow("Stok hareketi oluştur", createsStockMovement.value) { createsStockMovement.value = it }

@Composable
internal fun LazyItemScope.CurrencySection(
    currencyCode: MutableState<String>,
    pendingCurrencyChange: MutableState<Triple<String, Double, String>?>,
    kind: DocumentKind,
    exchangeRate: MutableState<String>,
    rateLoading: MutableState<Boolean>,
) = StringPicker("Para birimi", listOf("TRY", "USD", "EUR", "GBP"), currencyCode.value) { code ->
    currencyCode.value = code
    // Only TRY forces the rate to 1; other codes keep whatever rate was typed, so switching from
    // USD to EUR keeps the USD rate until it is edited.
    if (code == "TRY") exchangeRate.value = "1"
}

@Composable
internal fun LazyItemScope.ExchangeRateSection(exchangeRate: MutableState<String>, rateLoading: MutableState<Boolean>, attemptedDocumentSave: MutableState<Boolean>, rateInfo: MutableState<String?>) {
    // Flagged only after a save try: a blank or unreadable rate counts as 0 and fails, as do 0 and
    // negatives; the field is also disabled while rateLoading is true.
    val invalid = attemptedDocumentSave.value && (decimalOrNull(exchangeRate.value) ?: 0.0) <= 0.0
    OutlinedTextField(
        exchangeRate.value, { exchangeRate.value = it }, Modifier.fillMaxWidth(), enabled = !rateLoading.value,
        label = { Text("Kur") }, singleLine = true, isError = invalid,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/**
 * Shows rateInfo when set; otherwise it builds a line such as "1 USD = 32.5 TRY" from the raw
 * typed rate.
 */
@Composable
internal fun LazyItemScope.RateInfoSection(rateLoading: MutableState<Boolean>, currencyCode: MutableState<String>, exchangeRate: MutableState<String>, rateInfo: MutableState<String?>) =
    MutedText(rateInfo.value ?: "1 ${currencyCode.value} = ${exchangeRate.value} TRY")

/**
 * The error shows only after a save try; loyaltyInvalid comes from the screen and is true when a
 * program is chosen and the unit text is blank, unreadable or not above 0.
 */
@Composable
internal fun LazyItemScope.LoyaltySection(
    loyaltyProgramId: MutableState<Long?>,
    loyaltyInvalid: Boolean,
    loyaltyUnits: MutableState<String>,
    loyaltyBalances: MutableState<List<JsonObject>>,
    currencyCode: MutableState<String>,
    attemptedDocumentSave: MutableState<Boolean>,
) = MobileFormField(if (attemptedDocumentSave.value && loyaltyInvalid) "Sadakat tutarı bakiyeyi aşamaz." else null, null) {
    Column {
        // A cleared pick gives an id of 0 or less, stored as null so "no program" has a single
        // value; null is shown as 0L in the picker.
        JsonPicker("Sadakat programı", loyaltyBalances.value, loyaltyProgramId.value ?: 0L, allowClear = true) { loyaltyProgramId.value = it.takeIf { id -> id > 0 } }
        OutlinedTextField(loyaltyUnits.value, { loyaltyUnits.value = it }, Modifier.fillMaxWidth(), label = { Text("Kullanılacak tutar (${currencyCode.value})") }, singleLine = true)
    }
}

/** A collection's amount. */
@Composable
internal fun LazyItemScope.QuantitySection(quantity: MutableState<String>) = OutlinedTextField(
    quantity.value, { quantity.value = it }, Modifier.fillMaxWidth().testTag("document.amount"),
    label = { Text("Tutar") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
)

/**
 * The label counts the current draft lines, e.g. "SATIRLAR · 3" for three lines.
 */
@Composable
internal fun LazyItemScope.LinesSection(lines: MutableState<List<DocumentLineState>>) = SectionLabel("SATIRLAR · ${lines.value.size}")

/**
 * Only the query is written here; lines and products are taken but this field reads neither.
 */
@Composable
internal fun LazyItemScope.ReturnProductSearch(query: MutableState<String>, lines: MutableState<List<DocumentLineState>>, products: MutableState<List<JsonObject>>) =
    SearchField(query.value, { query.value = it }, "Ürün ara")

/** One line's card: product, quantity and price, with its price/discount problem once a save was tried. */
@Composable
internal fun LazyItemScope.LineEditor(
    line: DocumentLineState,
    productId: Long,
    selected: Boolean,
    kind: DocumentKind,
    products: List<JsonObject>,
    warehouses: List<JsonObject>,
    lockedProduct: Boolean,
    lockedQuantity: Boolean,
    sourceTicketId: Long?,
    partyId: Long,
    date: String,
    paymentMethod: Int,
    currencyCode: String,
    exchangeRate: String,
    sourceInvoiceId: Long?,
    quickOptions: JsonObject?,
    catalogPrice: String?,
    onChange: (DocumentLineState) -> Unit,
    editQuick: () -> Unit,
    remove: () -> Unit,
) = MobileFormField(if (selected) documentLineProblem(line) else null, null) {
    // The problem above the card is shown only while selected is true, and then it is the same
    // check documentLineProblem runs for saving.
    Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel, contentColor = salesWarmText)) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                // The product is looked up in the loaded list; while it is absent the line's own
                // productName, then a generic label, is shown.
                val product = products.firstOrNull { it.long("id") == productId }
                Text(product?.let(::selectionTitle) ?: line.productName.ifBlank { "Ürün satırı" })
                Text("Miktar: ${line.quantity}", color = dashboardMuted)
                // resolvedUnitPrice wins over the typed unitPrice; with neither, catalogPrice is
                // shown as given, and with no catalog price no price text appears.
                val price = line.resolvedUnitPrice ?: decimalOrNull(line.unitPrice)
                (price?.let { "Birim: ${money(it, currencyCode)}" } ?: catalogPrice)?.let { Text(it, color = dashboardHighlight) }
            }
            // Editing is blocked for a locked product, while removal stays available.
            IconButton(onClick = editQuick, enabled = !lockedProduct) { Icon(Icons.Outlined.Edit, "Düzenle") }
            IconButton(onClick = remove) { Icon(Icons.Outlined.Delete, "Sil") }
        }
    }
}

/** The line check of the common form rules: a positive price or none, and a discount of 0 to 100. */
internal fun documentLineProblem(line: DocumentLineState): String? = salesPriceError(line.unitPrice, line.discountRate)

@Composable
internal fun LazyItemScope.AddLineSection(
    sourceServiceTicketId: Long?,
    attemptedDocumentSave: MutableState<Boolean>,
    lines: MutableState<List<DocumentLineState>>,
    documentWarehouseId: MutableState<Long?>,
    products: MutableState<List<JsonObject>>,
    quickOptions: MutableState<JsonObject?>,
    sourceInvoiceId: MutableState<Long?>,
    addingProductLine: MutableState<Boolean>,
    places: MutableState<List<JsonObject>>,
    editingProductLine: MutableState<DocumentLineState?>,
) = ProductLineValidation(sourceServiceTicketId, attemptedDocumentSave, lines, documentWarehouseId, products, quickOptions, sourceInvoiceId, addingProductLine, places, editingProductLine)

/** Opens the line panel with a new draft on the document's warehouse. */
internal class AddProductLineAction(
    private val addingProductLine: MutableState<Boolean>,
    private val documentWarehouseId: MutableState<Long?>,
    private val places: MutableState<List<JsonObject>>,
    private val editingProductLine: MutableState<DocumentLineState?>,
) : () -> Unit {
    override fun invoke() {
        addingProductLine.value = true
        // The new draft takes the document's warehouse, else the first place's id, else null when
        // no places are loaded; setting editingProductLine is what opens the line dialog in
        // DocumentFormScreen.
        editingProductLine.value = DocumentLineState(warehouseId = documentWarehouseId.value ?: places.value.firstOrNull()?.long("id"))
    }
}

/**
 * The service-ticket wording matches documentValidationMessage, which lets a ticket-sourced
 * document save with no lines.
 */
@Composable
internal fun LazyItemScope.EmptyLinesHint(sourceServiceTicketId: Long?) =
    MutedText(if (sourceServiceTicketId != null) "Servis fişi ürün eklemeden de kaydedilebilir." else "Henüz ürün eklenmedi.")

@Composable
internal fun LazyItemScope.OrderDiscountSection(
    canOrderDiscount: Boolean,
    orderDiscount: MutableState<String>,
    validOrderDiscount: Boolean,
    enteredDiscount: Double?,
    kind: DocumentKind,
    attemptedDocumentSave: MutableState<Boolean>,
    lines: MutableState<List<DocumentLineState>>,
    products: MutableState<List<JsonObject>>,
    currencyCode: MutableState<String>,
    documentDiscount: MutableState<Double>,
) {
    // Blank counts as valid, and this error does not wait for a save try: typing "150" or "abc"
    // flags the field at once.
    if (canOrderDiscount) OutlinedTextField(
        orderDiscount.value, OrderDiscountChange(orderDiscount), Modifier.fillMaxWidth(),
        label = { Text("Belge indirimi (%)") }, singleLine = true, isError = !validOrderDiscount,
        supportingText = if (!validOrderDiscount) { { Text("İndirim 0 ile 100 arasında olmalıdır.") } } else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/**
 * The minimum height of 80dp gives the note room for several lines.
 */
@Composable
internal fun LazyItemScope.NoteSection(note: MutableState<String>, kind: DocumentKind) =
    OutlinedTextField(note.value, NoteChange(note), Modifier.fillMaxWidth().heightIn(min = 80.dp), label = { Text("Not") })

@Composable
internal fun LazyItemScope.FooterSection(
    kind: DocumentKind, validationMessage: String?, saveRequested: MutableState<Boolean>, pendingWrite: MutableState<String?>,
    invoiceRegisters: List<JsonObject>, mixedRowsError: Boolean, loyaltyInvalid: Boolean, scope: CoroutineScope,
    canOrderDiscount: Boolean, validOrderDiscount: Boolean, scroll: LazyListState, sourceServiceTicketId: Long?, back: () -> Unit,
    attemptedDocumentSave: MutableState<Boolean>, error: MutableState<String?>, places: MutableState<List<JsonObject>>,
    mixed: MutableState<Boolean>, paymentMethod: MutableState<Int>, allowMixed: MutableState<Boolean>,
    mixedRows: MutableState<List<InvoicePaymentDraft>>, currencyCode: MutableState<String>, loyaltyBalances: MutableState<List<JsonObject>>,
    loyaltyProgramId: MutableState<Long?>, lines: MutableState<List<DocumentLineState>>, products: MutableState<List<JsonObject>>,
    partyId: MutableState<Long>, documentWarehouseId: MutableState<Long?>, placeId: MutableState<Long?>, date: MutableState<String>,
    rateLoading: MutableState<Boolean>, pendingCurrencyChange: MutableState<Triple<String, Double, String>?>, exchangeRate: MutableState<String>,
) = MainActivityKt_DocumentFormScreen_14_1_33(
    kind, validationMessage, saveRequested, pendingWrite, invoiceRegisters, mixedRowsError, loyaltyInvalid, scope, canOrderDiscount,
    validOrderDiscount, scroll, sourceServiceTicketId, back, attemptedDocumentSave, error, places, mixed, paymentMethod, allowMixed,
    mixedRows, currencyCode, loyaltyBalances, loyaltyProgramId, lines, products, partyId, documentWarehouseId, placeId, date,
    rateLoading, pendingCurrencyChange, exchangeRate,
)(this)

/** The save button's click: marks the attempt, and either scrolls up to the first problem or asks the form to save. */
internal class MainActivityKt_DocumentFormScreen_14_1_33_1(
    private val kind: DocumentKind, private val validationMessage: String?, private val invoiceRegisters: List<JsonObject>,
    private val mixedRowsError: Boolean, private val loyaltyInvalid: Boolean, private val scope: LazyItemScope,
    private val validationScope: CoroutineScope, private val canOrderDiscount: Boolean, private val validOrderDiscount: Boolean,
    private val documentScroll: LazyListState, private val sourceServiceTicketId: Long?, private val back: () -> Unit,
    private val pendingWrite: MutableState<String?>, private val attemptedDocumentSave: MutableState<Boolean>,
    private val error: MutableState<String?>, private val places: MutableState<List<JsonObject>>, private val mixed: MutableState<Boolean>,
    private val paymentMethod: MutableState<Int>, private val allowMixed: MutableState<Boolean>,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>, private val currencyCode: MutableState<String>,
    private val loyaltyBalances: MutableState<List<JsonObject>>, private val loyaltyProgramId: MutableState<Long?>,
    private val lines: MutableState<List<DocumentLineState>>, private val products: MutableState<List<JsonObject>>,
    private val partyId: MutableState<Long>, private val documentWarehouseId: MutableState<Long?>, private val placeId: MutableState<Long?>,
    private val date: MutableState<String>, private val rateLoading: MutableState<Boolean>,
    private val pendingCurrencyChange: MutableState<Triple<String, Double, String>?>, private val exchangeRate: MutableState<String>,
    private val saveRequested: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Set before any check so every field shows its error even when this click is then
        // refused.
        attemptedDocumentSave.value = true
        // A single-method sales invoice paid by method 1 or 2 needs a register from the active
        // list; method 3, mixed payment or any other kind skips this, and a null placeId never
        // matches.
        val registerMissing = kind == DocumentKind.SalesInvoice && !mixed.value && paymentMethod.value in 1..2 && invoiceRegisters.none { it.long("id") == placeId.value }
        // Any one failing check stops the save; the discount check counts only where
        // canOrderDiscount is true, so leftover discount text on other kinds cannot block.
        if (validationMessage != null || registerMissing || mixedRowsError || loyaltyInvalid || (canOrderDiscount && !validOrderDiscount)) {
            // The list scrolls to its first item, not to the failing field.
            validationScope.launch { documentScroll.animateScrollToItem(0) }
            return
        }
        // An earlier send error is cleared before the new request.
        error.value = null
        // Only flags the request; the effect on this flag in DocumentFormScreen builds, sends and
        // resets it.
        saveRequested.value = true
    }
}

/** The first rule a document breaks before it can be sent (the common form checks), or null. */
internal fun documentValidationMessage(
    kind: DocumentKind,
    lines: List<DocumentLineState>,
    sourceServiceTicketId: Long?,
    documentWarehouseId: Long?,
    date: String,
    quantity: String,
): String? = when {
    // A collection skips every check here, the date included, and always passes.
    kind == DocumentKind.Collection -> null
    // Lines may be empty only when a service ticket is the source.
    lines.isEmpty() && sourceServiceTicketId == null -> "En az bir ürün ekleyin."
    // Only deliveries and sales invoices need a document warehouse, and null and 0 both fail.
    kind in listOf(DocumentKind.Delivery, DocumentKind.SalesInvoice) && (documentWarehouseId ?: 0L) <= 0L -> "Belge deposunu seçin."
    // The date must parse as an ISO local date, so a blank or malformed date fails; past that, the
    // first line with a price or discount problem decides, and null means no line has one.
    runCatching { LocalDate.parse(date) }.isFailure -> "Geçerli bir belge tarihi seçin."
    else -> lines.firstNotNullOfOrNull(::documentLineProblem)
}

/** The body a document command sends: the header fields under the kind's own names, and its lines. */
internal fun documentPayload(
    kind: DocumentKind, partyId: Long, warehouseId: Long?, placeId: Long?, date: String, paymentMethod: Int, currencyCode: String,
    exchangeRate: String, note: String, number: String, rowVersion: String, lines: List<DocumentLineState>, quantity: String,
    mixedRows: List<InvoicePaymentDraft>?, electronicKind: Int, createsStockMovement: Boolean, sourceInvoiceId: Long?,
): Map<String, Any?> {
    // Each kind names its date field differently; delivery, sales invoice and purchase invoice all
    // use documentDate.
    val dateKey = when (kind) {
        DocumentKind.Order -> "orderDate"
        DocumentKind.SalesReturn -> "returnDate"
        DocumentKind.Collection -> "collectionDate"
        else -> "documentDate"
    }
    // Purchase invoices name the party supplierId; every other kind uses customerId.
    val party = if (kind == DocumentKind.PurchaseInvoice) "supplierId" else "customerId"
    // An unreadable rate is sent as 1.0, and a blank rowVersion becomes null, so a new document
    // sends no version.
    val base = mapOf(party to partyId, dateKey to date, "currencyCode" to currencyCode, "exchangeRate" to (decimalOrNull(exchangeRate) ?: 1.0), "note" to note, "rowVersion" to rowVersion.ifBlank { null })
    // A collection returns early with only its register and amount, the amount being the quantity
    // text trimmed with a comma turned to a dot, e.g. " 12,50 " becomes "12.50".
    if (kind == DocumentKind.Collection) return base + mapOf("cashRegisterId" to placeId, "amount" to quantity.trim().replace(',', '.'))
    // Fields a kind does not use stay in the map with a null value, e.g. electronicKind on an
    // order; payments is null unless mixedRows was passed.
    return base + mapOf(
        "warehouseId" to warehouseId,
        "paymentMethod" to paymentMethod,
        "cashRegisterId" to placeId.takeIf { kind == DocumentKind.SalesInvoice && mixedRows == null },
        "payments" to mixedRows?.map { mapOf("paymentMethod" to it.paymentMethod, "amount" to it.decimalAmount, "cashRegisterId" to it.register.takeIf { _ -> it.immediate }) },
        "electronicKind" to electronicKind.takeIf { kind == DocumentKind.SalesInvoice },
        "createsStockMovement" to createsStockMovement.takeIf { kind == DocumentKind.PurchaseInvoice },
        "supplierInvoiceNumber" to number.takeIf { kind == DocumentKind.PurchaseInvoice },
        "sourcePurchaseInvoiceId" to sourceInvoiceId,
        "lines" to lines.map { line ->
            // An order's or invoice's typed price and discount are its manual ones (as BusinessTotals prices them on the device).
            val manual = kind == DocumentKind.Order || kind == DocumentKind.SalesInvoice
            // A line's warehouse falls back to the document's, a unitId of 0 or below becomes null
            // and a blank price becomes null; e.g. price "10,5" is sent as manualUnitPrice "10.5"
            // on an order but as unitPrice on a delivery.
            mapOf(
                "productId" to line.productId, "warehouseId" to (line.warehouseId ?: warehouseId), "unitId" to line.unitId.takeIf { it > 0 },
                "quantity" to line.quantity.trim().replace(',', '.'), (if (manual) "manualUnitPrice" else "unitPrice") to line.unitPrice.trim().replace(',', '.').ifBlank { null },
                (if (manual) "manualDiscountRate" else "discountRate") to line.discountRate.trim().replace(',', '.'), "vatEntryMode" to line.vatEntryMode,
                "stockCondition" to line.stockCondition.takeIf { kind == DocumentKind.SalesReturn },
                "sourcePurchaseInvoiceLineId" to line.sourcePurchaseInvoiceLineId,
            )
        },
    )
}

/** Sends a new document, or the edited one, through the kind's command. */
internal suspend fun saveDocument(kind: DocumentKind, isPurchaseReturn: Boolean, id: Long?, body: Map<String, Any?>): JsonObject {
    // A fresh random UUID is made on every call and passed with the create or update, so each send
    // carries its own key.
    val key = UUID.randomUUID().toString()
    val api = ApiProvider.api
    return when (kind) {
        DocumentKind.Order -> if (id == null) api.createSalesOrder(key, body) else api.updateSalesOrder(id, key, body)
        DocumentKind.Delivery -> if (id == null) api.createSalesDelivery(key, body) else api.updateSalesDelivery(id, key, body)
        DocumentKind.SalesInvoice -> if (id == null) api.createSalesInvoice(key, body) else api.updateSalesInvoice(id, key, body)
        DocumentKind.SalesReturn -> if (id == null) api.createDirectSalesReturn(key, body) else api.updateDirectSalesReturn(id, key, body)
        // Only creating a purchase invoice adds isReturn; an update sends the body unchanged.
        DocumentKind.PurchaseInvoice -> if (id == null) api.createPurchaseInvoice(key, body + ("isReturn" to isPurchaseReturn)) else api.updatePurchaseInvoice(id, key, body)
        DocumentKind.Collection -> if (id == null) api.createCollection(key, body) else api.updateCollection(id, key, body)
    }
}

/** The line panel: edits one draft line (product, quantity, price, discount) and adds it to the document. */
@Composable
internal fun DocumentLineEditor(
    kind: DocumentKind,
    draft: DocumentLineState,
    products: List<JsonObject>,
    places: List<JsonObject>,
    partyId: Long,
    issueDate: String,
    paymentMethod: Int,
    currencyCode: String,
    exchangeRate: String,
    supplierReturn: Boolean,
    sourceInvoiceReturn: Boolean,
    quickInventoryOptions: JsonObject?,
    onProductSelected: (JsonObject) -> Unit,
    onDraftChanged: (DocumentLineState) -> Unit,
    onDefaultWarehouseSelected: (Long) -> Unit,
    sourceServiceTicketId: Long?,
    fixedSourceDocument: Boolean,
    createsStockMovement: Boolean,
    weightProductEnabled: Boolean,
    catalogUnitPrices: Map<Long, String>,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // The test tag lets UI tests reach the product picker of the line panel.
    Column(Modifier.testTag("line.product")) {
        JsonPicker("Ürün", products, draft.productId) { id ->
            val product = products.first { it.long("id") == id }
            // first rather than firstOrNull, because the picked id comes from this same list;
            // vatRate falls back to the draft's current VAT text.
            onDraftChanged(draft.copy(productId = id, productName = product.text("name"), productVat = product.text("vatRate", draft.productVat)))
        }
    }
    // A sales invoice whose options allow it creates a missing product here and puts it on the line.
    if (kind == DocumentKind.SalesInvoice && quickInventoryOptions?.bool("canCreate", false) == true) {
        // The remembered open flag lives only while this block is composed, so it resets if the
        // sales-invoice condition turns false and back.
        val quick = remember { mutableStateOf(false) }
        if (!quick.value) TextButton({ quick.value = true }) { Text("Yeni ürün") }
        else InvoiceQuickProductSheet(quickInventoryOptions, currencyCode, { quick.value = false }) { product ->
            onProductSelected(product)
            // The new product is reported first, then the sheet closes and the draft switches to
            // it, keeping the earlier VAT text if the product has none.
            quick.value = false
            onDraftChanged(draft.copy(productId = product.long("id"), productName = product.text("name"), productVat = product.text("vatRate", draft.productVat)))
        }
    }
    OutlinedTextField(draft.quantity, { onDraftChanged(draft.copy(quantity = it)) }, Modifier.fillMaxWidth().testTag("line.quantity"), label = { Text("Miktar") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
    // The catalog price is only a placeholder; unitPrice stays blank unless the user types one,
    // and blank is sent as no price.
    OutlinedTextField(draft.unitPrice, { onDraftChanged(draft.copy(unitPrice = it)) }, Modifier.fillMaxWidth().testTag("line.price"), label = { Text("Birim fiyat") }, placeholder = catalogUnitPrices[draft.productId]?.let { { Text(it) } }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
    OutlinedTextField(draft.discountRate, { onDraftChanged(draft.copy(discountRate = it)) }, Modifier.fillMaxWidth(), label = { Text("İndirim (%)") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
    // The same check as documentLineProblem, shown live here without waiting for a save try.
    salesPriceError(draft.unitPrice, draft.discountRate)?.let { Text(it, color = androidx.compose.material3.MaterialTheme.colorScheme.error) }
}

/** The form of every document kind: loads its options (and the saved document when editing), then saves through its command. */
@Composable
internal fun DocumentFormScreen(nav: DocumentNavigation, back: () -> Unit, presetCustomerId: Long? = null, presetSupplierId: Long? = null, presetAmount: String? = null) {
    // kind and id are read from nav on each composition; the effects below restart when either
    // changes.
    val kind = nav.documentKind.value
    val id = nav.selectedId.value
    // Return mode counts only for a purchase invoice; for any other kind the nav flag is ignored.
    val isPurchaseReturn = kind == DocumentKind.PurchaseInvoice && nav.purchaseReturnMode.value
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val formInitialized = remember { DocumentFormScreenFormInitialized() }
    val lines = remember { DocumentFormScreenLinesInit() }
    val products = remember { mutableStateOf(emptyList<JsonObject>()) }
    val parties = remember { mutableStateOf(emptyList<JsonObject>()) }
    val places = remember { mutableStateOf(emptyList<JsonObject>()) }
    val cashRegisters = remember { mutableStateOf(emptyList<JsonObject>()) }
    val allowMixed = remember { mutableStateOf(false) }
    val sourceInvoices = remember { mutableStateOf(emptyList<JsonObject>()) }
    val partyId = remember { DocumentFormScreenPartyId() }
    val paymentMethod = remember { DocumentFormScreenPaymentMethod() }
    val placeId = remember { DocumentFormScreenPlaceId() }
    val documentWarehouseId = remember { DocumentFormScreenDocumentWarehouseId() }
    val currencyCode = remember { DocumentFormScreenCurrencyCode() }
    val exchangeRate = remember { DocumentFormScreenExchangeRate() }
    val number = remember { DocumentFormScreenNumber() }
    val date = remember { DocumentFormScreenDate() }
    val returnNumberDate = remember { mutableStateOf("") }
    val quantity = remember { DocumentFormScreenQuantity() }
    val note = remember { DocumentFormScreenNote() }
    val rowVersion = remember { DocumentFormScreenRowVersion() }
    val mixed = remember { DocumentFormScreenMixed() }
    val mixedRows = remember { DocumentFormScreenMixedRowsInit() }
    val electronicKind = remember { DocumentFormScreenElectronicKind() }
    val createsStockMovement = remember { mutableStateOf(true) }
    val sourceInvoiceId = remember { DocumentFormScreenSourceInvoiceId() }
    val loyaltyProgramId = remember { DocumentFormScreenLoyaltyProgramId() }
    val loyaltyUnits = remember { DocumentFormScreenLoyaltyUnits() }
    val orderDiscount = remember { DocumentFormScreenOrderDiscount() }
    val documentDiscount = remember { DocumentFormScreenDocumentDiscount() }
    val pendingWrite = remember { DocumentFormScreenPendingWrite() }
    val pendingCurrencyChange = remember { DocumentFormScreenPendingCurrencyChange() }
    val saveRequested = remember { mutableStateOf(false) }
    val assetInvoice = remember { mutableStateOf<Long?>(null) }
    val attemptedDocumentSave = remember { mutableStateOf(false) }
    val addingProductLine = remember { mutableStateOf(false) }
    val editingProductLine = remember { mutableStateOf<DocumentLineState?>(null) }
    val scope = rememberCoroutineScope()
    val scroll = rememberLazyListState()
    val quickOptions = remember { mutableStateOf<JsonObject?>(null) }
    // Keyed on kind alone, so switching documents of the same kind does not refetch the options.
    LaunchedEffect(kind) {
        // A failed fetch leaves null, which hides the new-product button in the line editor.
        if (kind == DocumentKind.SalesInvoice) quickOptions.value = runCatching { ApiProvider.api.invoiceProductOptions() }.getOrNull()
    }
    LaunchedEffect(kind, id) {
        runCatching {
            // The loader fills the passed option states and returns the saved document, or null
            // for a new one, which the handler below uses.
            loadDocumentFormOptions(
                id, isPurchaseReturn, kind, null, presetCustomerId, date.value, presetSupplierId, id, presetAmount, formInitialized, parties, products, places,
                cashRegisters, allowMixed, sourceInvoices, partyId, paymentMethod, placeId, documentWarehouseId, currencyCode, lines,
                number, returnNumberDate, quantity,
            )
        }.onSuccess { detail ->
            // Editing: the saved document's header and lines fill the form once.
            if (detail != null) {
                // customerId is tried first, then supplierId, so one read serves sales and
                // purchase documents.
                partyId.value = detail.longOrNull("customerId") ?: detail.long("supplierId")
                detail.longOrNull("warehouseId")?.let { documentWarehouseId.value = it }
                detail.longOrNull("cashRegisterId")?.let { placeId.value = it }
                // The first date key present, cut to 10 characters, keeps only the date part of a
                // timestamp; a blank result keeps the default date.
                date.value = detail.firstText("orderDate", "documentDate", "returnDate", "collectionDate").take(10).ifBlank { date.value }
                // A missing or 0 method keeps the default already set.
                paymentMethod.value = detail.int("paymentMethod").takeIf { it > 0 } ?: paymentMethod.value
                currencyCode.value = detail.text("currencyCode", currencyCode.value)
                // Several number keys are tried in turn, so one read covers every kind's
                // numbering.
                number.value = detail.firstText("orderNumber", "number", "documentNumber", "supplierInvoiceNumber", "returnNumber", "collectionNumber")
                note.value = detail.text("note")
                rowVersion.value = detail.text("rowVersion")
                // A mixed-payment invoice keeps its payment shares.
                mixedRows.value = detail.array("payments").takeIf { kind == DocumentKind.SalesInvoice }.orEmpty()
                    .map { InvoicePaymentDraft(paymentMethod = it.int("paymentMethod"), amountText = it.text("amount"), register = it.long("cashRegisterId")) }
                // Mixed payment is inferred from whether any shares came back; a sales invoice
                // without payments stays single-method.
                mixed.value = mixedRows.value.isNotEmpty()
                quantity.value = detail.firstText("amount", "sourceAmount")
                // Saved lines are rebuilt with quantity "1" and discount "0" as defaults when the
                // keys are missing.
                lines.value = detail.array("lines").map { line ->
                    DocumentLineState(
                        productId = line.long("productId"), warehouseId = line.longOrNull("warehouseId"), quantity = line.text("quantity", "1"),
                        unitPrice = line.text("unitPrice"), discountRate = line.text("discountRate", "0"), productName = line.text("productName"),
                    )
                }
            }
            // Set after the fills above, and also for a new document with no detail.
            formInitialized.value = true
        }.onFailure { error.value = userMessage(it, "Belge formu açılamadı.") }
        // Runs after both success and failure, so the form always leaves its loading state.
        loading.value = false
    }
    // Registers without an isActive field count as active.
    val invoiceRegisters = cashRegisters.value.filter { it.bool("isActive", true) }
    // These checks are recomputed on every recomposition and feed both the section errors and the
    // save click.
    val validationMessage = documentValidationMessage(kind, lines.value, null, documentWarehouseId.value, date.value, quantity.value)
    // One bad share spoils the whole set, e.g. an unreadable amount, or an immediate share whose
    // register is not an active one.
    val mixedRowsError = mixed.value && mixedRows.value.any { it.decimalAmount == null || (it.immediate && invoiceRegisters.none { r -> r.long("id") == it.register }) }
    val loyaltyInvalid = loyaltyProgramId.value != null && (decimalOrNull(loyaltyUnits.value) ?: 0.0) <= 0.0
    val enteredDiscount = decimalOrNull(orderDiscount.value)
    // Blank or any value from 0 to 100 passes, e.g. "" and "15" are valid while "120" and "abc"
    // are not.
    val validOrderDiscount = orderDiscount.value.isBlank() || (enteredDiscount != null && enteredDiscount in 0.0..100.0)
    // Keyed on the flag: setting it true starts a send, and the reset to false restarts the
    // effect, which then returns at once.
    LaunchedEffect(saveRequested.value) {
        if (!saveRequested.value) return@LaunchedEffect
        val body = documentPayload(
            kind, partyId.value, documentWarehouseId.value, placeId.value, date.value, paymentMethod.value, currencyCode.value,
            exchangeRate.value, note.value, number.value, rowVersion.value, lines.value, quantity.value,
            mixedRows.value.takeIf { mixed.value }, electronicKind.value, createsStockMovement.value, sourceInvoiceId.value,
        ) + ("discountRate" to enteredDiscount)
        // discountRate is added on top of the payload and is null when the discount text is blank
        // or unreadable; a new sales invoice stays open for the asset dialog with its saved id,
        // and any other save goes back.
        runCatching { saveDocument(kind, isPurchaseReturn, id, body) }
            .onSuccess { saved -> if (kind == DocumentKind.SalesInvoice && id == null) assetInvoice.value = saved.long("id") else back() }
            .onFailure { error.value = userMessage(it, "Belge kaydedilemedi."); scroll.animateScrollToItem(0) }
        // Reset after success or failure, so the save button can request again.
        saveRequested.value = false
    }
    // The builder receives every state and derived value and returns the list content as a
    // function of the list scope.
    val content = DocumentFormScreenLazyContent(
        loading, error, kind, isPurchaseReturn, lines, products, documentWarehouseId, partyId, id, number, date, saveRequested,
        mixed, paymentMethod, mixedRows, mixedRowsError, quickOptions, addingProductLine, editingProductLine,
        remember { mutableStateOf(emptyMap()) }, allowMixed, invoiceRegisters, placeId, places, createsStockMovement, electronicKind,
        currencyCode, exchangeRate, remember { mutableStateOf(false) }, parties, pendingCurrencyChange, validationMessage,
        attemptedDocumentSave, note, documentDiscount, orderDiscount, enteredDiscount, kind == DocumentKind.Order, validOrderDiscount,
        pendingWrite, remember { mutableStateOf(emptyList()) }, loyaltyProgramId, loyaltyUnits, loyaltyInvalid, quantity,
        remember { mutableStateOf(null) }, scope, sourceInvoices, sourceInvoiceId, remember { mutableStateOf("") }, null, scroll, back,
    )
    Scaffold(topBar = { PremiumTopBar(documentFormTitle(kind, isPurchaseReturn, id != null), back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("document.form"),
            state = scroll,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The built content is applied to this LazyColumn's scope.
            content(this)
        }
    }
    // A new sales invoice: its lines may become the customer's service assets before the form closes.
    assetInvoice.value?.let { invoice -> InvoiceCustomerAssetsDialog(invoice, assetInvoice) { back() } }
    // A non-null draft opens the line dialog; dismissing clears the draft and the adding flag
    // together.
    editingProductLine.value?.let { draft ->
        Dialog(onDismissRequest = { editingProductLine.value = null; addingProductLine.value = false }) {
            Card(Modifier.fillMaxWidth().heightIn(max = 560.dp)) {
                DocumentFormLinesContent(
                    lines, draft, kind, isPurchaseReturn, editingProductLine, addingProductLine, null, products, places, partyId, date,
                    paymentMethod, currencyCode, exchangeRate, sourceInvoiceId, quickOptions, remember { mutableStateOf(emptyMap()) },
                )
            }
        }
    }
}

internal fun documentFormTitle(kind: DocumentKind, isPurchaseReturn: Boolean, editing: Boolean): String {
    // Purchase invoices split into return and invoice names by isPurchaseReturn.
    val name = when (kind) {
        DocumentKind.Order -> "Satış siparişi"
        DocumentKind.Delivery -> "Satış irsaliyesi"
        DocumentKind.SalesInvoice -> "Satış faturası"
        DocumentKind.SalesReturn -> "Satış iadesi"
        DocumentKind.PurchaseInvoice -> if (isPurchaseReturn) "Alış iadesi" else "Alış faturası"
        DocumentKind.Collection -> "Tahsilat"
    }
    // Editing appends the edit word, and a new document prefixes "Yeni" with the name lowercased,
    // e.g. "Satış faturası" becomes "Yeni satış faturası".
    return if (editing) "$name düzenle" else "Yeni ${name.replaceFirstChar(Char::lowercase)}"
}
