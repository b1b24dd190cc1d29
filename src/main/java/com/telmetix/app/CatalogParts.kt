package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sText
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The pieces of the batch label and barcode list: search bar, notices, product rows and paging.

@Composable
internal fun FilterBar(query: String, hint: String, onQuery: (String) -> Unit, onSearch: () -> Unit, allChecked: Boolean, onAllChecked: (Boolean) -> Unit, allCheckboxLabel: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(query, onQuery, Modifier.fillMaxWidth(), label = { Text("Ürün adı veya barkod") }, placeholder = { Text(hint) }, singleLine = true,
            trailingIcon = { TextButton(onSearch) { Text("Ara") } })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(allChecked, onAllChecked)
            Text(allCheckboxLabel)
        }
    }
}

@Composable
internal fun InfoBar(loading: Boolean, message: String?, error: String?) {
    if (!loading && error == null && !message.isNullOrBlank()) NoticeBanner(message)
}

@Composable
internal fun LoadingBox() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
internal fun ErrorBox(message: String) = ErrorBanner(message)

@Composable
internal fun EmptyBox(message: String) {
    Text(message, Modifier.fillMaxWidth().padding(24.dp), color = Muted)
}

/** A product with its code and barcode, and the box that puts it in the selection. */
@Composable
internal fun ProductRow(row: JsonObject, checked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onToggle)
        Column(Modifier.weight(1f)) {
            Text(row.sText("name"), fontWeight = FontWeight.SemiBold)
            Text(listOf(row.sText("code"), row.sText("barcode").ifBlank { "Barkod yok" }).filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = Muted)
        }
    }
}

@Composable
internal fun PageNav(page: Int, hasMore: Boolean, onPrev: () -> Unit, onNext: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onPrev, enabled = page > 1) { Text("Önceki") }
        Text("Sayfa $page", Modifier.weight(1f))
        TextButton(onNext, enabled = hasMore) { Text("Sonraki") }
    }
}

/** Writes a label PDF answer to a cache file, hands the file to [keep] and renders its first page. */
internal fun loadPreview(body: okhttp3.ResponseBody, context: android.content.Context, keep: (java.io.File) -> Unit): LabelPreview {
    val file = java.io.File.createTempFile("label-", ".pdf", context.cacheDir)
    keep(file)
    body.use { response -> file.outputStream().use { response.byteStream().copyTo(it) } }
    return labelPreview(file)
}

/** Frees a preview that left the screen: its bitmap and its PDF file. */
internal fun disposePreview(preview: LabelPreview?) {
    preview ?: return
    preview.bitmap.recycle()
    preview.file.delete()
}

internal fun labelError(failure: Throwable): String = failure.userMessage("Etiket önizlemesi hazırlanamadı.")

/** Makes the label draft for one product, or for [selectedIds] when there are any. */
internal object LabelService {
    suspend fun generate(
        id: Long, selectedIds: List<Long>, count: Int?, paper: String, size: String, direction: String,
        fields: Set<String>, identity: com.telmetix.app.data.MobileSessionScope, origin: String, context: android.content.Context,
    ): LabelPreview {
        val request = JsonObject().apply {
            addProperty("paper", paper)
            addProperty("size", size)
            addProperty("direction", direction)
            addProperty("copies", count)
            add("fields", com.google.gson.JsonArray().also { array -> fields.forEach(array::add) })
        }
        val token = labelToken(identity, origin)
        val body = if (selectedIds.isEmpty()) com.telmetix.app.data.ApiProvider.api.productLabelPdf(token, id, request)
        else com.telmetix.app.data.ApiProvider.api.batchLabelPdf(token, batchInput(selectedIds, request))
        var pdf: java.io.File? = null
        return try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { loadPreview(body, context) { pdf = it } }
        } catch (failure: Exception) {
            pdf?.delete()
            throw failure
        }
    }
}

/** True while the gallery still belongs to the server and session it was opened with. */
internal fun productGalleryPanelCurrent(origin: String, identity: com.telmetix.app.data.MobileSessionScope): Boolean =
    origin == com.telmetix.app.data.ApiProvider.baseURL && identity == com.telmetix.app.data.ApiProvider.currentScope

/** Reloads the product's media and keeps the shown position inside the new list. */
internal suspend fun productGalleryPanelRefresh(
    id: Long, origin: String, identity: com.telmetix.app.data.MobileSessionScope,
    info: androidx.compose.runtime.MutableState<JsonObject>, selection: androidx.compose.runtime.MutableIntState,
) {
    val data = com.telmetix.app.data.ApiProvider.api.productGallery(id)
    if (!productGalleryPanelCurrent(origin, identity)) return
    info.value = data
    selection.intValue = selection.intValue.coerceIn(0, (data.getAsJsonArray("items")?.size() ?: 0).minus(1).coerceAtLeast(0))
}

/** The payment type a price rule applies to, as the price matrix names it. */
internal fun paymentRuleName(type: Int): String = pricePaymentTypes[type.toLong()].orEmpty()

/** Bumped when business records change here, so open lists reload. */
internal val businessRevisionState = androidx.compose.runtime.mutableIntStateOf(0)

internal fun businessRevision(): Int = businessRevisionState.intValue

// State writers and readers the price-change fragments call by name.
internal fun setEditing(editing: MutableState<Long>, productId: Long) { editing.value = productId }
internal fun retryCount(retry: MutableIntState): Int = retry.intValue
internal fun setRetry(retry: MutableIntState, value: Int) { retry.intValue = value }
internal fun setSearch(search: MutableState<String>, value: String) { search.value = value }

// The other batch-label list's pieces: its search bar, row texts, selection toggle and paging.

@Composable
internal fun BatchProductLabelsSearchBar(selected: MutableState<Set<Long>>, query: MutableState<String>, submitted: MutableState<String>, page: MutableIntState, barcode: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Ürün adı veya barkod") }, singleLine = true,
            trailingIcon = { TextButton({ submitted.value = query.value.trim(); page.intValue = 1 }) { Text("Ara") } })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(barcode.value == "missing", { missing -> barcode.value = if (missing) "missing" else ""; page.intValue = 1 })
            Text("Yalnız barkodu olmayanlar")
        }
        if (selected.value.isNotEmpty()) TextButton({ selected.value = emptySet() }) { Text("Seçimi temizle (${selected.value.size})") }
    }
}

internal fun BatchProductLabelsKey(product: JsonObject): Any = product.sText("id")

@Composable
internal fun BatchProductLabelsHeadline(product: JsonObject) = Text(product.sText("name"))

@Composable
internal fun BatchProductLabelsSupporting(product: JsonObject) = Text(listOf(product.sText("code"), product.sText("barcode").ifBlank { "Barkod yok" }).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)

@Composable
internal fun BatchProductLabelsTrailing(selected: Boolean) = Checkbox(selected, null)

internal class BatchProductLabelsToggle(private val selected: Boolean, private val id: Long, private val state: MutableState<Set<Long>>) : () -> Unit {
    override fun invoke() { state.value = if (selected) state.value - id else state.value + id }
}

internal class BatchProductLabelsPrevious(private val page: MutableIntState) : () -> Unit {
    override fun invoke() { page.intValue = (page.intValue - 1).coerceAtLeast(1) }
}

/** The product fields that the product form sends inside "market" rather than on the product itself. */
internal val marketSettingsFields = listOf("marketDescription", "marketWarrantyMonths", "marketClassification")

/** Runs a label job: busy meanwhile, its failure shown while the session and server are the same. */
internal fun runWork(scope: kotlinx.coroutines.CoroutineScope, busy: MutableState<Boolean>, identity: com.telmetix.app.data.MobileSessionScope, origin: String, error: MutableState<String?>, action: suspend () -> Unit) {
    busy.value = true
    error.value = null
    scope.launch {
        try { action() } catch (cause: java.util.concurrent.CancellationException) { throw cause } catch (cause: Exception) {
            if (isCurrent(identity, origin)) error.value = cause.userMessage("Etiket önizlemesi hazırlanamadı.")
        } finally { busy.value = false }
    }
}

/** One product's label PDF with the given settings (none: the server's), shown as the preview. */
internal suspend fun generatePdf(context: android.content.Context, identity: com.telmetix.app.data.MobileSessionScope, origin: String, preview: MutableState<LabelPreview?>, id: Long, settings: JsonObject?) {
    val body = ApiProvider.api.productLabelPdf(labelToken(identity, origin), id, settings ?: JsonObject())
    var temporaryPdf: java.io.File? = null
    try {
        val result = withContext(Dispatchers.IO) { loadPreview(body, context) { temporaryPdf = it } }
        if (isCurrent(identity, origin)) { preview.value = result; temporaryPdf = null }
    } finally { temporaryPdf?.delete() }
}
