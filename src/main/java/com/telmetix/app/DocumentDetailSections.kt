/*
 * Thin composable wrappers that map each section name the detail list uses onto the fragment that
 * draws it, plus the per-kind detail read. Data sections take the document's JsonObject and read
 * fields by key, so a missing key yields a blank value or a skipped row, not a failure. Button
 * sections only receive MutableState holders owned by the screen: a click flips a flag and the
 * screen reacts. detailLoader binds one kind to its endpoint and returns a suspend function that
 * needs a non-null id.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiOutlinedButton
import kotlinx.coroutines.CoroutineScope

// The detail screen's sections, as DocumentDetailLazyColumn calls them; each hands on to its
// fragment (the header card, the date/status/total/due-date rows, the line summary, the campaign,
// post, conversion, cancel, share and print items).

internal object KobiColors {
    /**
     * Read at composition time, so it follows whatever MaterialTheme is current around the caller.
     */
    val ColorScheme: ColorScheme @Composable get() = MaterialTheme.colorScheme
}

@Composable
internal fun KobiSkeletonLines(modifier: Modifier) = PremiumLoading(modifier)

@Composable
internal fun KobiErrorBanner(message: String, modifier: Modifier) = Column(modifier) { ErrorBanner(message) }

@Composable
internal fun KobiSecondaryButton(text: String, modifier: Modifier, onClick: () -> Unit) =
    KobiOutlinedButton(onClick, modifier) { Text(text) }

@Composable
internal fun LazyItemScope.kobiSectionHeader(title: String) = SectionLabel(title)

@Composable
internal fun LazyItemScope.documentHeader(data: JsonObject, title: String, cancelled: Boolean, id: Long) =
    DocumentDetailItemContent(data, title, cancelled, id)

@Composable
internal fun LazyItemScope.documentDetails(data: JsonObject) {
    // The row fragment is built from the document, and its Content is then called through with, so
    // the row renders inside this list item.
    with(DocumentDetailDateRow(data)) { Content() }
    // Whether the supplierName key is present, not its value, picks the label; the value is
    // firstText over customerName then supplierName, so one row serves both sides.
    DetailRow(if (data.has("supplierName")) "Tedarikçi" else "Müşteri", data.firstText("customerName", "supplierName"))
}

@Composable
internal fun LazyItemScope.documentSummary(data: JsonObject) = with(DocumentDetailTotalRow(data)) { Content() }

@Composable
internal fun LazyItemScope.documentKindSection(kind: DocumentKind, data: JsonObject) {
    with(DocumentDetailStatusRow(kind, data)) { Content() }
    // The due-date row appears only when the dueDate text is non-blank, so a document without one
    // shows no empty row.
    if (data.text("dueDate").isNotBlank()) with(DocumentDetailDueDateRow(data)) { Content() }
}

@Composable
internal fun LazyItemScope.documentFooter(data: JsonObject) {
    // The note is read from note, then description; a blank result adds no row at all.
    data.firstText("note", "description").takeIf { it.isNotBlank() }?.let { DetailRow("Not", it) }
}

@Composable
internal fun LazyItemScope.contractRevisionNotice(data: JsonObject) =
    DetailRow("Kontrat", data.firstText("contractName", "contractRevisionId"))

@Composable
internal fun LazyItemScope.loyaltyNotice(message: String) = with(DocumentDetailNoticeRow(message)) { Content() }

/**
 * Wraps the one reward in a single-element list and draws index 0, so the list fragment also
 * serves a lone item.
 */
@Composable
internal fun LazyItemScope.rewardItem(reward: JsonObject, data: JsonObject) =
    with(DocumentDetailItemContent(listOf(reward), data)) { Content(0) }

@Composable
internal fun LazyItemScope.campaignSelector(
    order: JsonObject,
    options: List<JsonObject>,
    changesState: MutableState<Set<Long>?>,
    savingState: MutableState<Boolean>,
    scope: CoroutineScope,
    orderId: Long,
    errorState: MutableState<String?>,
    reloadState: MutableState<Int>,
    postingState: MutableState<Boolean>,
) = DocumentDetailCampaignItems(order, options, changesState, savingState, scope, orderId, errorState, reloadState, postingState)

@Composable
internal fun LazyItemScope.loyaltyApplied(data: JsonObject) = DocumentDetailLoyaltyTotals(data)

@Composable
internal fun LazyItemScope.lineCount(count: Int) = DocumentDetailLineCount(count)

/**
 * Same single-element trick as rewardItem: the one line becomes a list and index 0 is drawn.
 */
@Composable
internal fun LazyItemScope.lineItem(line: JsonObject, data: JsonObject) =
    with(DocumentDetailLineItem(listOf(line), data)) { Content(0) }

/** One document line: product, quantity × unit price and the line total. */
@Composable
internal fun DocumentLineSummary(line: JsonObject, currency: String) = AppCard {
    // Title is the first of productName, description and name; if all are blank the generic line
    // label is shown.
    Text(line.firstText("productName", "description", "name").ifBlank { "Ürün satırı" })
    DetailRow("Miktar", line.firstText("quantity"))
    // The typed unitPrice is preferred over resolvedUnitPrice, and both are formatted in the
    // document's currency.
    DetailRow("Birim fiyat", money(line.firstText("unitPrice", "resolvedUnitPrice"), currency))
    // A blank lineTotal drops the amount row instead of formatting an empty value.
    line.firstText("lineTotal").takeIf { it.isNotBlank() }?.let { DetailRow("Tutar", money(it, currency)) }
}

/**
 * Drafts: the kind's advance button (where the kind can advance: a collection can't) and, except for purchase
 * invoices (whose advance is editing), an edit button.
 */
@Composable
internal fun LazyItemScope.advanceButtons(kind: DocumentKind, edit: () -> Unit, posting: MutableState<Boolean>, confirmPost: MutableState<Boolean>, canAdvance: Boolean) {
    // canAdvance alone decides whether the post button appears; posting and confirmPost are handed
    // on for it to drive.
    if (canAdvance) PostButtonItem(kind, edit, posting, confirmPost)
    // The edit button is disabled while posting.value is true, so a draft cannot be edited during
    // a post.
    if (kind != DocumentKind.PurchaseInvoice) KobiOutlinedButton(edit, Modifier.fillMaxWidth().height(52.dp), !posting.value, RoundedCornerShape(15.dp)) { Text("Düzenle") }
}

/**
 * The click only sets open to true, leaving confirmation to whoever watches it; the button is
 * disabled while converting.
 */
@Composable
internal fun LazyItemScope.convertToInvoiceAction(open: MutableState<Boolean>, converting: MutableState<Boolean>) =
    KobiOutlinedButton({ open.value = true }, Modifier.fillMaxWidth().height(52.dp), !converting.value, RoundedCornerShape(15.dp)) { Text("Faturayı kesinleştir") }

@Composable
internal fun LazyItemScope.deliveryAction(open: MutableState<Boolean>, converting: MutableState<Boolean>) =
    KobiOutlinedButton({ open.value = true }, Modifier.fillMaxWidth().height(52.dp), !converting.value, RoundedCornerShape(15.dp)) { Text("İrsaliyeyi kesinleştir") }

@Composable
internal fun LazyItemScope.convertToDeliveryAction(conversion: MutableState<DocumentKind?>, converting: MutableState<Boolean>) =
    ConversionDeliveryItem(conversion, converting)

@Composable
internal fun LazyItemScope.convertOrderToInvoiceAction(conversion: MutableState<DocumentKind?>, converting: MutableState<Boolean>) =
    ConversionInvoiceItem(conversion, converting)

@Composable
internal fun LazyItemScope.convertDeliveryToInvoiceAction(conversion: MutableState<DocumentKind?>, converting: MutableState<Boolean>) =
    ConversionOutlinedButtonItem(conversion, converting)(this)

/** "Dönüştür" on a posted delivery note: its one conversion target is the sales invoice. */
internal class ConversionClickAction(private val conversion: MutableState<DocumentKind?>) : () -> Unit {
    // Being a class that implements () -> Unit lets it be passed wherever an onClick is expected;
    // invoking it hands the shared conversion state to ConversionInvoiceAltClick.
    override fun invoke() = ConversionInvoiceAltClick(conversion)
}

@Composable
internal fun LazyItemScope.cancelAction(
    linkedReview: MutableState<JsonObject?>,
    linkedError: MutableState<String?>,
    cancelling: MutableState<Boolean>,
    confirmCancel: MutableState<Boolean>,
) = CancelButtonItem(linkedReview, linkedError, cancelling, confirmCancel)(this)

@Composable
internal fun LazyItemScope.shareAction(sharing: MutableState<Boolean>) = ShareButtonItem(sharing)(this)

@Composable
internal fun LazyItemScope.printAction(kind: DocumentKind, context: Context, title: String, data: JsonObject, id: Long, printing: MutableState<BusinessPrintRoute?>) =
    PrintButtonItem(kind, context, title, data, id, printing)(this)

/** The detail read of each kind (a purchase return reads its own endpoint through its loader). */
internal fun detailLoader(kind: DocumentKind): suspend (Long?) -> JsonObject = { id ->
    val documentId = requireNotNull(id)
    when (kind) {
        // requireNotNull above throws IllegalArgumentException for a null id before any request;
        // this when covers every DocumentKind, so adding a kind will not compile until it gets an
        // endpoint here.
        DocumentKind.Order -> ApiProvider.api.salesOrder(documentId)
        DocumentKind.Delivery -> ApiProvider.api.salesDelivery(documentId)
        DocumentKind.Collection -> ApiProvider.api.collection(documentId)
        DocumentKind.SalesInvoice -> ApiProvider.api.salesInvoice(documentId)
        DocumentKind.SalesReturn -> ApiProvider.api.salesReturn(documentId)
        DocumentKind.PurchaseInvoice -> ApiProvider.api.purchaseInvoice(documentId)
    }
}

/**
 * Only the response's data list is returned, and it is fetched anew on each call.
 */
internal suspend fun loadReturnSources(): List<JsonObject> = ApiProvider.api.purchaseReturnSources().data
