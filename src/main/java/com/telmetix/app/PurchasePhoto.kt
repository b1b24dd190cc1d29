/*
 * Turns a product photo into editable purchase lines. The photo is picked or taken, downscaled and
 * re-encoded as JPEG, and sent with the supplier id to the recognition endpoint. The returned
 * suggestions become DocumentLineState rows in a review dialog, and the kept rows are merged into
 * the caller's lines through transfer. Each row's identity is edited in PurchaseIdentityFields,
 * which matches a typed system code against the local products list at once and sends a typed
 * supplier code to the match endpoint after a 400 ms pause. The flags purchaseCodeEdited and
 * hasMultipleCandidates drive that matching, and purchaseIdentity clears both when a product is
 * applied.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.graphics.scale
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Missing fields and JSON null both fall back to the default, so callers never see null; the same
 * holds for the Long and Boolean variants below.
 */
private fun JsonObject.jsonStringOrEmpty(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
private fun JsonObject.jsonLongOrZero(name: String): Long = get(name)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
private fun JsonObject.jsonBooleanOrFalse(name: String): Boolean = get(name)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
/**
 * A missing array gives an empty list, so the callers below can iterate without a null check.
 */
private fun JsonObject.rows(name: String): List<JsonObject> = getAsJsonArray(name)?.map { it.asJsonObject } ?: emptyList()

/**
 * Copies a product's JSON identity onto the line and sets originalName and originalSupplierCode to
 * the same values, so purchaseDraftJson returns null for the row until the user edits it. Clearing
 * purchaseCodeEdited also makes the match effect in PurchaseIdentityFields return early instead of
 * querying again.
 */
internal fun purchaseIdentity(line: DocumentLineState, p: JsonObject): DocumentLineState {
    val id = p.jsonLongOrZero("id")
    val code = p.jsonStringOrEmpty("code")
    val manufacturerCode = p.jsonStringOrEmpty("manufacturerCode")
    val name = p.jsonStringOrEmpty("name")
    val unit = p.jsonLongOrZero("unitId")
    // A blank or missing VAT rate becomes "20", the same default that purchaseDraftJson uses when
    // the text does not parse.
    val vatRate = p.jsonStringOrEmpty("vatRate").ifBlank { "20" }

    return line.copy(
        productId = id,
        systemCode = code,
        productName = name,
        originalName = name,
        supplierCode = manufacturerCode,
        originalSupplierCode = manufacturerCode,
        productVersion = p.jsonStringOrEmpty("rowVersion"),
        unitId = unit,
        productVat = vatRate,
        purchaseCodeEdited = false,
        hasMultipleCandidates = false,
    )
}

internal fun purchaseDraftJson(line: DocumentLineState): String? {
    // A registered product whose name and supplier code are unchanged needs no draft.
    if (
        line.productId > 0L &&
        line.productName == line.originalName &&
        line.supplierCode == line.originalSupplierCode
    ) return null
    // The line key is sent as operationId. A VAT text with a decimal comma is parsed after the
    // comma is swapped for a dot, so "18,5" becomes 18.5. Text that still does not parse is sent
    // as 20.
    return Gson().toJson(mapOf(
        "operationId" to line.key,
        "name" to line.productName.trim(),
        "manufacturerCode" to line.supplierCode.trim(),
        "unitId" to line.unitId,
        "vatRate" to (line.productVat.replace(',', '.').toBigDecimalOrNull() ?: BigDecimal(20)),
        "rowVersion" to line.productVersion,
    ))
}

/**
 * The supplier code wins unless it is blank or equals the fixed special text, ignoring case;
 * otherwise the name is used. Both are trimmed and lowercased with Locale.ROOT, so " AB-12 " and
 * "ab-12" give the same key "code:ab-12".
 */
internal fun purchaseMatchKey(line: DocumentLineState): String = if (line.supplierCode.isNotBlank() && !line.supplierCode.trim().equals("Özel Üretim", ignoreCase = true)) "code:${line.supplierCode.trim().lowercase(Locale.ROOT)}" else "name:${line.productName.trim().lowercase(Locale.ROOT)}"

/**
 * Existing rows keep their order, and an incoming row is appended only if no row in the growing
 * list shares its productId or match key. Two duplicates inside incoming therefore keep only the
 * first.
 */
internal fun mergePurchaseRows(existing: List<DocumentLineState>, incoming: List<DocumentLineState>): List<DocumentLineState> {
    val next = existing.toMutableList()
    incoming.forEach { row ->
        if (next.none { it.productId == row.productId || purchaseMatchKey(it) == purchaseMatchKey(row) }) next += row
    }
    return next
}

/**
 * Splits at the first dash only, so "X1 - Vida - M4" gives ("X1", "Vida - M4"). Text with no dash
 * gives an empty first part and the whole trimmed text as the second.
 */
internal fun splitPurchaseName(text: String): Pair<String, String> {
    val index = text.indexOf('-')
    return if (index < 0) "" to text.trim()
    else text.substring(0, index).trim() to text.substring(index + 1).trim()
}

/**
 * With mode 2, net 100 and VAT 20 give 100 × 1.20 = 120.0000, shown as "120". toPlainString keeps
 * a stripped value such as 1E+2 printed as "100".
 */
internal fun purchaseEnteredPrice(net: BigDecimal, vat: BigDecimal, mode: Int): String =
    // Mode 2 shows the price including VAT.
    (if (mode == 2) net.multiply(BigDecimal.ONE.add(vat.divide(BigDecimal(100)))) else net)
        .setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

@Composable
internal fun PurchaseIdentityFields(
    line: DocumentLineState,
    options: JsonObject?,
    products: List<JsonObject>,
    supplierId: Long,
    change: (DocumentLineState) -> Unit,
) {
    // A row with a negative productId is a new product and needs the "canCreate" option; any other
    // id needs "canEdit". Null options disable editing.
    val canEdit = options?.jsonBooleanOrFalse(if (line.productId < 0) "canCreate" else "canEdit") == true
    // Keyed on the line's product and code, so after a match applies a product the draft resets to
    // that product's exact code.
    var systemCodeDraft by remember(line.productId, line.systemCode) { mutableStateOf(line.systemCode) }
    var error by remember { mutableStateOf<String?>(null) }
    // The effect below reads these after its delay, so it sees the latest line and callback
    // without being restarted by every recomposition.
    val currentLine by rememberUpdatedState(line)
    val currentChange by rememberUpdatedState(change)

    // Each change to the supplier code restarts this effect and cancels the one still in its
    // delay, so only a code left unchanged for 400 ms reaches the server.
    LaunchedEffect(line.supplierCode, supplierId, line.purchaseCodeEdited) {
        if (!line.purchaseCodeEdited || supplierId <= 0L || line.supplierCode.isBlank()) return@LaunchedEffect
        delay(400)
        try {
            val response = ApiProvider.api.matchPurchaseProduct(mapOf(
                "supplierId" to supplierId,
                "code" to line.supplierCode,
                "name" to "",
            ))
            // The server answers with an id, and only a product present in the local list is
            // applied.
            val matched = products.firstOrNull { it.jsonLongOrZero("id") == response.jsonLongOrZero("productId") }
            if (matched != null) {
                // purchaseIdentity clears purchaseCodeEdited, so the restart caused by the new
                // supplier code ends at the early return.
                currentChange(purchaseIdentity(currentLine, matched))
                error = null
            } else {
                // Without a usable match, more than one candidate id flags the row so the user
                // picks from the list; otherwise the code is reported as unmatched.
                val multiple = response.getAsJsonArray("candidateIds")?.size() ?: 0
                currentChange(currentLine.copy(
                    purchaseCodeEdited = false,
                    hasMultipleCandidates = multiple > 1,
                ))
                error = if (multiple > 1) "Birden fazla ürün bulundu; listeden seçin." else "Kod kayıtlı ürünle eşleşmedi. Ürün bilgilerini kontrol edin."
            }
        } catch (error: CancellationException) {
            // Cancellation comes from the effect restarting on a newer code and must not be turned
            // into the failure message below.
            throw error
        } catch (_: Exception) {
            // Any other failure clears the edited flag, which stops retries, and marks the row as
            // having several candidates.
            currentChange(currentLine.copy(
                purchaseCodeEdited = false,
                hasMultipleCandidates = true,
            ))
            error = "Kod eşleştirilemedi; kayıtlı ürün listesinden seçin."
        }
    }

    OutlinedTextField(
        value = systemCodeDraft,
        onValueChange = { value ->
            systemCodeDraft = value
            val matches = products.filter { it.jsonStringOrEmpty("code").equals(value.trim(), ignoreCase = true) }
            if (matches.size == 1) {
                // Only a unique case-insensitive code match is applied; zero or several matches
                // leave the line unchanged and keep the draft text.
                change(purchaseIdentity(line, matches.single()))
                error = null
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focus ->
                if (!focus.isFocused && systemCodeDraft != line.systemCode) {
                    // Leaving the field with text that did not apply a product restores the line's
                    // current code instead of keeping unmatched text.
                    systemCodeDraft = line.systemCode
                    error = "Sistem kodu bulunamadı; mevcut ürün korundu."
                }
            },
        label = { Text("Sistem kodu") },
    )
    // A non-blank edit marks the code as edited, which starts the server match above. Clearing the
    // field turns the flag off, so no request is sent.
    OutlinedTextField(
        value = line.supplierCode,
        onValueChange = {
            change(line.copy(
                supplierCode = it,
                purchaseCodeEdited = it.isNotBlank(),
                hasMultipleCandidates = false,
            ))
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Fatura kodu") },
        enabled = canEdit,
    )
    OutlinedTextField(
        value = line.productName,
        onValueChange = { change(line.copy(productName = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Ürün adı") },
        enabled = canEdit,
    )
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // New products choose a unit and VAT here. Registered products show them read-only, and a
    // productId of zero shows neither.
    if (line.productId < 0L) {
        val units = options?.rows("units") ?: emptyList()
        PurchaseSelect("Birim", units, line.unitId) {
            change(line.copy(unitId = it.jsonLongOrZero("id")))
        }
        OutlinedTextField(
            value = line.productVat,
            onValueChange = { change(line.copy(productVat = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("KDV %") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    } else if (line.productId > 0L) {
        // A unit id not found in the options shows a dash.
        val unitName = options?.rows("units")
            ?.firstOrNull { it.jsonLongOrZero("id") == line.unitId }
            ?.jsonStringOrEmpty("name") ?: "—"
        Text("Birim: $unitName · KDV %${line.productVat}")
    }
}

/**
 * The button shows the name of the row whose id equals id, or a placeholder. The dialog lists rows
 * whose name contains the query, ignoring case, so an empty query lists all.
 */
@Composable
fun PurchaseSelect(
    label: String,
    rows: List<JsonObject>,
    id: Long,
    choose: (JsonObject) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // The query is kept across openings of the dialog, so the list stays filtered when it is
    // reopened.
    var query by remember { mutableStateOf("") }
    KobiOutlinedButton({ open = true }) { Text("$label: ${rows.firstOrNull { it.jsonLongOrZero("id") == id }?.jsonStringOrEmpty("name") ?: "Seçiniz"}") }
    if (open) AppDialog({ open = false }) {
        Surface(shape = MaterialTheme.shapes.large) {
            val filtered = rows.filter { it.jsonStringOrEmpty("name").contains(query, true) }
            LazyColumn(
                modifier = Modifier
                    .width(360.dp)
                    .heightIn(max = 480.dp)
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), singleLine = true)
                }
                // Choosing passes the whole row to the caller and closes the dialog.
                items(filtered) { TextButton(onClick = { choose(it); open = false }) { Text(it.jsonStringOrEmpty("name")) } }
            }
        }
    }
}

/**
 * Keeps the photo, review rows and excluded keys in local state; transfer receives the full new
 * line list each time.
 */
@Composable
internal fun PurchasePhotoPanel(
    products: List<JsonObject>,
    options: JsonObject?,
    warehouseId: Long?,
    supplierId: Long,
    existing: List<DocumentLineState>,
    transfer: (List<DocumentLineState>) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentSupplierId by rememberUpdatedState(supplierId)
    var message by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    var photo by remember { mutableStateOf<ByteArray?>(null) }
    var showReview by remember { mutableStateOf(false) }
    var reviewRows by remember { mutableStateOf<List<DocumentLineState>>(emptyList()) }
    var excluded by remember { mutableStateOf(setOf<String>()) }
    // A supplier change drops any review in progress, because suggestions were read for the
    // previous supplier.
    LaunchedEffect(supplierId) { reviewRows = emptyList(); showReview = false; message = null }
    // Saved across recreation so the camera result can still find the file it wrote.
    var cameraUri by rememberSaveable { mutableStateOf<String?>(null) }
    // A random negative id marks the row as a new product for PurchaseIdentityFields. The unit is
    // one matching the symbol or name given, else the only unit, else 0.
    fun newPurchaseRow(): DocumentLineState = DocumentLineState(
        productId = -Random.nextLong(1, Long.MAX_VALUE),
        warehouseId = warehouseId,
        unitId = options?.rows("units")?.let { units ->
            (units.firstOrNull {
                it.jsonStringOrEmpty("symbol").equals("ad", true) || it.jsonStringOrEmpty("name").equals("Adet", true)
            } ?: units.singleOrNull())?.jsonLongOrZero("id")
        } ?: 0L,
    )
    // Reads at most a little over 10 MiB. Once the buffer passes that size the loop stops, and the
    // check below rejects the photo. A file of exactly 10 MiB reads to its end and is accepted.
    fun loadPhoto(uri: Uri) {
        photo = null; reviewRows = emptyList()
        runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (output.size() <= 10 * 1024 * 1024) {
                    val read = it.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            } ?: error("Fotoğraf açılamadı")
        }.onSuccess { bytes ->
            if (bytes.size > 10 * 1024 * 1024) message = "En fazla 10 MB bir fotoğraf seçin."
            else {
                // This pass reads only the image size, without decoding pixels.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                val options = BitmapFactory.Options()
                // Halve the sample size until both sides fit in 2400 px.
                var sample = 1
                // For a 5000 × 3000 image, 2 leaves 2500 wide, so the sample becomes 4, giving
                // 1250 × 750.
                while (bounds.outWidth / sample > 2400 || bounds.outHeight / sample > 2400) sample *= 2
                options.inSampleSize = sample
                val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                if (image == null) message = "Fotoğraf biçimi okunamadı." else {
                    val output = ByteArrayOutputStream()
                    // The preview and upload both use this re-encoded JPEG, not the original
                    // bytes.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, output)
                    image.recycle()
                    photo = output.toByteArray()
                    reviewRows = emptyList()
                    message = null
                }
            }
        }.onFailure { message = "Fotoğraf açılamadı." }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { if (it != null) loadPhoto(it) }
    // The camera result is only a success flag, so the image is read back from the saved URI.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) cameraUri?.let { loadPhoto(Uri.parse(it)) }
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Fotoğraftan ürün ekle", style = MaterialTheme.typography.titleMedium)
            Text("Ürünleri oku dediğinizde fotoğraf OpenAI servisine gönderilir. Bilgileri kontrol edin. Faturayı kaydetmeden hiçbir ürün, stok veya tutar kaydedilmez.", style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.Top) {
                KobiTextButton({ picker.launch("image/*") }, enabled = !loading) { Text("Fotoğraf seç") }
                KobiTextButton({
                    runCatching {
                        // The same cache file is overwritten on each shot. FileProvider needs a
                        // provider declared with this authority, and any failure shows the camera
                        // message.
                        val file = File(context.cacheDir, "invoice/purchase.jpg").apply { parentFile?.mkdirs() }
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                        cameraUri = uri.toString(); camera.launch(uri)
                    }.onFailure { message = "Kamera açılamadı." }
                }, enabled = !loading) { Text("Kamera") }
            }
            val bytes = photo
            if (bytes != null) {
                // Decoded once per photo for the preview, not on every recomposition.
                val image = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                if (image != null) Image(image.asImageBitmap(), "Seçilen fotoğraf", Modifier.height(150.dp).fillMaxWidth())
            }
            KobiButton({
                // The photo and supplier are captured at click time, so later changes cannot alter
                // this request, and the supplier check below can detect a switch.
                val submittedBytes = photo
                val submittedSupplierId = supplierId
                if (submittedBytes == null || submittedSupplierId <= 0L || loading) return@KobiButton
                loading = true; message = null; excluded = emptySet()
                scope.launch {
                    try {
                        // Photos above 4 MiB are scaled by the square root of 4 MiB over their
                        // size, so pixel area shrinks in that ratio. An 8 MiB photo gets a scale
                        // of about 0.707, which halves the area, and is then saved at quality 60.
                        val uploadBytes =
                            if (submittedBytes.size <= 4 * 1024 * 1024) submittedBytes
                            else BitmapFactory.decodeByteArray(
                                submittedBytes,
                                0,
                                submittedBytes.size,
                            )?.let { image ->
                                try {
                                    val scale = sqrt((4 * 1024 * 1024).toDouble() / submittedBytes.size)
                                    val scaled = image.scale(
                                        (image.width * scale).toInt().coerceAtLeast(1),
                                        (image.height * scale).toInt().coerceAtLeast(1),
                                    )
                                    try {
                                        val output = ByteArrayOutputStream()
                                        if (!scaled.compress(Bitmap.CompressFormat.JPEG, 60, output))
                                            error("Fotoğraf sıkıştırılamadı")
                                        output.toByteArray()
                                    } finally {
                                        // scale may return the same bitmap, which the outer
                                        // finally already recycles.
                                        if (scaled !== image) scaled.recycle()
                                    }
                                } finally {
                                    image.recycle()
                                }
                            } ?: error("Fotoğraf okunamadı")
                        val response = ApiProvider.api.recognizePurchaseProducts(
                            uploadBytes.toRequestBody("image/jpeg".toMediaTypeOrNull()),
                            submittedSupplierId,
                        )
                        val warnings = response.getAsJsonArray("warnings")
                            ?.mapNotNull { it.asString?.takeIf(String::isNotBlank) }
                            ?.joinToString(" ") ?: ""
                        // The timestamp makes keys from separate readings differ, which the
                        // excluded set and key() rely on.
                        val version = System.currentTimeMillis()
                        val rows = response.rows("suggestions").mapIndexed { index, row ->
                            val name = row.jsonStringOrEmpty("productName").trim()
                            DocumentLineState(
                                key = "purchase-suggestion-$version-$index",
                                productName = name,
                                originalName = name,
                                supplierCode = row.jsonStringOrEmpty("supplierCode").trim(),
                                originalSupplierCode = row.jsonStringOrEmpty("supplierCode").trim(),
                                quantity = row.jsonStringOrEmpty("quantity").trim().ifBlank { "1" },
                                unitPrice = row.jsonStringOrEmpty("price").trim(),
                                productVat = row.jsonStringOrEmpty("vat").trim(),
                                warehouseId = warehouseId,
                                unitId = options?.jsonLongOrZero("defaultUnitId") ?: 0L,
                            )
                        }
                        // The supplier may have changed while the photo was being read.
                        if (currentSupplierId != submittedSupplierId) return@launch
                        // An empty result clears the photo and shows the server warnings, or a
                        // default text when there are none.
                        if (rows.isEmpty()) { photo = null; message = warnings.ifBlank { "Fotoğrafta ürün bulunamadı." } } else {
                            reviewRows = rows; showReview = true; message = warnings.takeIf(String::isNotBlank)
                        }
                    } catch (error: Exception) { if (currentSupplierId == submittedSupplierId) message = "Ürünler okunamadı." } finally { loading = false }
                }
            }, enabled = photo != null && !loading && supplierId > 0L) { Text(if (loading) "Ürünler okunuyor…" else "Ürünleri oku") }
            if (options != null && options.jsonBooleanOrFalse("canCreate")) {
                // The new row is appended to the caller's lines at once, without the review
                // dialog.
                KobiTextButton({ transfer(existing + newPurchaseRow()) }) { Text("Yeni ürün ekle") }
            }
            message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
    if (showReview) AppDialog({ showReview = false }) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Fotoğraftan okunan ürünler", style = MaterialTheme.typography.titleLarge)
                reviewRows.forEach { row ->
                    key(row.key) {
                        val included = row.key !in excluded
                        // Edits replace the row with the same key, so changes that
                        // PurchaseIdentityFields makes after its delay land on the correct row.
                        PurchaseIdentityFields(row, options, products, supplierId) { changed ->
                            reviewRows = reviewRows.map { item -> if (item.key == changed.key) changed else item }
                        }
                        // Excluded rows stay visible and editable, so they can be restored before
                        // completing.
                        KobiTextButton({ excluded = if (included) excluded + row.key else excluded - row.key }) {
                            Text(if (included) "Çıkar" else "Geri al")
                        }
                    }
                }
                message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                KobiButton({
                    // Only included rows are checked for a name and merged. Rows that duplicate
                    // existing lines by id or match key are dropped by mergePurchaseRows.
                    val selected = reviewRows.filter { it.key !in excluded }
                    if (selected.any { it.productName.isBlank() }) message = "Her satır için ürün adı zorunludur."
                    else { transfer(mergePurchaseRows(existing, selected)); showReview = false }
                }) { Text("Tamamla") }
            }
        }
    }
}
