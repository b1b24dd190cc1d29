package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The helpers that the state-holder pieces of the source-document and quotation screens call
// (SettlementSubmitAction, RemovePart, QuotationSaveButtonItem, ...): each does what the screen's
// own local function does, on the states handed in.

/** Drops the settlement estimate and loyalty preview of a form whose estimate is never null. */
@JvmName("clearPreviewOfEstimate")
fun clearPreview(estimate: MutableState<JsonObject>, loyalty: MutableState<List<JsonObject>>) {
    estimate.value = JsonObject()
    loyalty.value = emptyList()
}

fun readEstimate(estimate: MutableState<JsonObject?>): JsonObject? = estimate.value

/** A source-document input change (ignored while a request runs); the previews of the old input are dropped. */
fun change(busy: MutableState<Boolean>, values: MutableState<JsonObject?>, estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>?>, update: (JsonObject) -> Unit) {
    if (busy.value) return
    values.value = (values.value ?: JsonObject()).deepCopy().also(update)
    clearPreview(estimate, loyalty)
}

/** Turns split settlement ("Karma ödeme") on or off through the form's values. */
internal class ToggleSplitSettlement(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject>,
    private val estimate: MutableState<JsonObject>,
    private val loyalty: MutableState<List<JsonObject>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (busy.value) return
        changeValues(values) { it.addProperty("useSplitSettlement", checked) }
        clearPreview(estimate, loyalty)
    }
}

/** Replaces the line at index with an edited copy (ignored while a request runs) and drops the previews. */
fun editLine(busy: MutableState<Boolean>, lines: MutableState<List<JsonObject>>, index: Int, line: JsonObject, estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>>, change: JsonObject.() -> Unit) {
    if (busy.value) return
    lines.value = lines.value.toMutableList().also { it[index] = line.deepCopy().apply(change) }
    clearPreview(estimate, loyalty)
}

/**
 * Sends the source document's form to `route.path + action` ("" creates, "/settlement" and
 * "/loyalty" preview); the answer goes to the estimate, the loyalty rows or the receipt.
 */
fun submit(
    scope: CoroutineScope,
    schema: MutableState<JsonObject?>,
    busy: MutableState<Boolean>,
    identity: MobileSessionScope,
    origin: String,
    error: MutableState<String?>,
    values: MutableState<JsonObject?>,
    route: SourceInvoiceRoute,
    lines: MutableState<List<JsonObject>>,
    parts: MutableState<List<JsonObject>>,
    estimate: MutableState<JsonObject?>,
    loyalty: MutableState<List<JsonObject>>,
    receipt: MutableState<JsonObject?>,
    action: String,
) {
    val form = schema.value ?: return
    if (busy.value || !current(identity, origin)) return
    busy.value = true
    error.value = null
    val payload = (values.value ?: JsonObject()).deepCopy().apply {
        remove("options"); remove("settlementRegisters"); remove("expectedLoyalty")
        add("lines", JsonArray().also { array -> lines.value.forEach { if (!route.delivery || it.sDecimal("quantity").signum() > 0) array.add(it) } })
        if (!route.delivery) add("settlementParts", JsonArray().also { rows -> parts.value.forEach(rows::add) })
    }
    scope.launch {
        try {
            val response = ApiProvider.api.applySourceInvoice(route.path + action, form.sText("token"), payload)
            if (current(identity, origin)) when (action) {
                "/settlement" -> estimate.value = response
                "/loyalty" -> loyalty.value = response.sRows("rows")
                else -> receipt.value = response
            }
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            if (current(identity, origin)) error.value = userMessage(failure, "Belge işlemi tamamlanamadı.")
        } finally {
            busy.value = false
        }
    }
}

/** Runs one operation of a screen at a time; a failure of the still-current session is shown in error. */
internal fun work(scope: CoroutineScope, busy: MutableState<Boolean>, identity: MobileSessionScope, origin: String, error: MutableState<String?>, block: suspend () -> Unit) {
    if (busy.value || !current(identity, origin)) return
    error.value = null
    busy.value = true
    scope.launch {
        try {
            block()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            if (current(identity, origin)) error.value = userMessage(failure, "İşlem tamamlanamadı.")
        } finally {
            busy.value = false
        }
    }
}

/** Back on the quotation screen: closes the preview, then the record opened from the list, then the screen. */
internal fun leave(initialPrint: Boolean, initialId: Long?, back: () -> Unit, busy: MutableState<Boolean>, preview: MutableState<LabelPreview?>, id: MutableState<Long?>) {
    if (busy.value) return
    if (preview.value != null && !initialPrint) preview.value = null
    else if (id.value != initialId) id.value = null
    else back()
}

/** The quotation's PDF (of that revision, or the newest) rendered into a preview while the session holds. */
internal suspend fun pdf(context: Context, identity: MobileSessionScope, origin: String, preview: MutableState<LabelPreview?>, quotationId: Long, revision: Long?) {
    val response = ApiProvider.api.quotationPdf(quotationId, revision)
    val result = withContext(Dispatchers.IO) {
        response.use { body ->
            check(body.contentType()?.subtype == "pdf")
            val file = File.createTempFile("quotation-", ".pdf", context.cacheDir)
            try {
                FileOutputStream(file).use { output -> body.byteStream().copyTo(output) }
                labelPreview(file)
            } catch (failure: Exception) {
                file.delete()
                throw failure
            }
        }
    }
    if (current(identity, origin)) preview.value = result else result.file.delete()
}

/** The customer's decision on a quotation, saved through decideQuotation. */
internal suspend fun saveQuotation(quote: JsonObject?, record: Long?, accepted: Boolean, name: MutableState<String>, note: MutableState<String>, identity: MobileSessionScope, origin: String, data: MutableState<JsonObject?>) =
    decideQuotation(checkNotNull(quote), checkNotNull(record), accepted, name, note, identity, origin, data)

/** Saves the quotation form (a new quotation or a revision) unless prices are still being worked out. */
internal fun quotationFormSave(
    pendingPrices: Boolean,
    scope: CoroutineScope,
    schemaState: MutableState<JsonObject?>,
    identity: MobileSessionScope,
    origin: String,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    target: Long?,
    id: Long?,
    path: String,
    saved: (JsonObject) -> Unit,
    valuesState: MutableState<JsonObject>,
    reasonState: MutableState<String>,
    linesState: MutableState<List<JsonObject>>,
) {
    val form = schemaState.value ?: return
    if (pendingPrices) return
    work(scope, busyState, identity, origin, errorState) {
        val values = valuesState.value
        val result = if (target != null) ApiProvider.api.convertQuotation(checkNotNull(id), form.sText("token"), JsonObject().apply {
            listOf("target", "date", "version", "warehouseId", "paymentMethod", "cashRegisterId", "electronicKind").forEach { key -> values.get(key)?.let { add(key, it) } }
        }) else ApiProvider.api.saveQuotationEditor(path, form.sText("token"), JsonObject().apply {
            addProperty("version", form.sId("version"))
            addProperty("reason", reasonState.value)
            add("values", values.deepCopy().apply { add("lines", JsonArray().apply { linesState.value.forEach { add(it.deepCopy().apply { remove("manualPrice") }) } }) })
        })
        if (current(identity, origin)) saved(result)
    }
}

internal fun s(obj: JsonObject, key: String): String = obj.sText(key)

/** "PDF önizle" on a quotation record: its newest PDF rendered into the preview. */
internal fun openPreviewAction(record: Long, context: Context, identity: MobileSessionScope, origin: String, preview: MutableState<LabelPreview?>, scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>): () -> Unit =
    { work(scope, busy, identity, origin, error) { pdf(context, identity, origin, preview, record, null) } }

/** "Yayınla": publishes the quotation, then reloads its record while the session holds. */
internal fun publishQuote(record: Long, quote: JsonObject, identity: MobileSessionScope, origin: String, data: MutableState<JsonObject>): suspend () -> Unit = {
    ApiProvider.api.publishQuotation(record, quote.sText("token"), quoteAction(quote))
    if (current(identity, origin)) data.value = ApiProvider.api.nativeQuotation(record)
}

/** The same, for a screen whose error text is blank rather than null when there is none. */
@JvmName("workWithText")
internal fun work(scope: CoroutineScope, busy: MutableState<Boolean>, identity: MobileSessionScope, origin: String, error: MutableState<String>, block: suspend () -> Unit) {
    if (busy.value || !current(identity, origin)) return
    error.value = ""
    work(scope, busy, identity, origin, mutableStateOf<String?>(null)) {
        try { block() } catch (failure: CancellationException) { throw failure } catch (failure: Exception) { if (current(identity, origin)) error.value = userMessage(failure, "İşlem tamamlanamadı.") }
    }
}

/** A source-document header change (ignored while a request runs) on a form whose values are never null. */
@JvmName("changeHeader")
fun change(busy: MutableState<Boolean>, values: MutableState<JsonObject>, estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>>, update: JsonObject.() -> Unit) {
    if (busy.value) return
    values.value = values.value.deepCopy().apply(update)
    clearPreview(estimate, loyalty)
}

// The source-document header's field edits, each written through change by the SourceInvoice*Change of its field.
internal class DateChangeLambda(private val busy: MutableState<Boolean>, private val values: MutableState<JsonObject>, private val estimate: MutableState<JsonObject?>, private val loyalty: MutableState<List<JsonObject>>) : (String) -> Unit {
    override fun invoke(date: String) = change(busy, values, estimate, loyalty, SourceInvoiceDocumentDateChange(date))
}

internal class NoteChangeLambda(private val busy: MutableState<Boolean>, private val values: MutableState<JsonObject>, private val estimate: MutableState<JsonObject?>, private val loyalty: MutableState<List<JsonObject>>) : (String) -> Unit {
    override fun invoke(text: String) = change(busy, values, estimate, loyalty, SourceInvoiceNoteChange(text))
}

internal class WarehouseChangeLambda(private val busy: MutableState<Boolean>, private val values: MutableState<JsonObject>, private val estimate: MutableState<JsonObject?>, private val loyalty: MutableState<List<JsonObject>>) : (Long) -> Unit {
    override fun invoke(id: Long) = change(busy, values, estimate, loyalty, SourceInvoiceWarehouseChange(id))
}

internal class DocumentTypeChangeLambda(private val busy: MutableState<Boolean>, private val values: MutableState<JsonObject>, private val estimate: MutableState<JsonObject?>, private val loyalty: MutableState<List<JsonObject>>) : (Long) -> Unit {
    override fun invoke(kind: Long) = change(busy, values, estimate, loyalty, SourceInvoiceElectronicKindChange(kind))
}

internal class PaymentChangeLambda(private val busy: MutableState<Boolean>, private val values: MutableState<JsonObject>, private val estimate: MutableState<JsonObject?>, private val loyalty: MutableState<List<JsonObject>>) : (Long) -> Unit {
    override fun invoke(method: Long) = change(busy, values, estimate, loyalty, SourceInvoicePaymentMethodChange(method))
}
