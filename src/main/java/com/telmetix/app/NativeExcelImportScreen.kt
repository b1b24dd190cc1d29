/*
 * Lets the user load a server-described Excel import form, download its template, pick a
 * spreadsheet file, preview the server's check of it and then commit the import after a confirm
 * dialog. excelImportPath turns a screen route into a business Excel endpoint path.
 * NativeExcelImportScreen loads the form for its path, and every network or file step runs through
 * safe, so only one runs at a time. Preview and commit both go through import, which sends the
 * picked bytes with the form's token and differs only by the commit flag. Results are dropped
 * whenever the API scope or base URL changed since the screen was composed.
 */
package com.telmetix.app

import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sInt
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * MIME type the template save dialog asks for, so the created document is an .xlsx workbook.
 */
private const val xlsxType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/**
 * Maps a screen route to an endpoint path: "/musteriler/excel" gives
 * "api/v1/business/excel/customers" and "/fiyat-listeleri/42/excel" gives
 * "api/v1/business/excel/prices/42". The price-list id must be a positive number with no leading
 * zero. An id too large for a Long makes toLongOrNull fail, so the result is null, as for any
 * unknown route.
 */
fun excelImportPath(path: String): String? = when (path) {
    "/urunler/excel" -> "products"
    "/musteriler/excel" -> "customers"
    "/tedarikciler/excel" -> "suppliers"
    "/fiyat-listeleri/excel" -> "prices"
    else -> Regex("^/fiyat-listeleri/([1-9][0-9]*)/excel$").matchEntire(path)?.groupValues?.get(1)?.toLongOrNull()
        ?.let { "prices/$it" }
}?.let { "api/v1/business/excel/$it" }

private val excelColumns = mapOf("code" to "Kod", "name" to "Ad", "productCode" to "Ürün kodu", "productName" to "Ürün", "contactFullName" to "İlgili kişi", "typeName" to "Tür", "type" to "Tür", "unit" to "Birim", "unitSymbol" to "Birim", "paymentMode" to "Ödeme şekli", "paymentTermDays" to "Vade", "priceListName" to "Fiyat listesi", "openingBalanceTry" to "Açılış bakiyesi", "openingBalanceDueDate" to "Açılış vadesi", "taxNumber" to "Vergi no", "taxOffice" to "Vergi dairesi", "currencyCode" to "Para birimi", "vatRate" to "KDV", "salesPrice" to "Satış fiyatı", "standardCost" to "Maliyet", "basePrice" to "Baz fiyat", "baseSalesPrice" to "Baz satış", "purchasePrice" to "Alış", "wholesalePrice" to "Toptan", "retailPrice" to "Perakende", "marketPrice" to "Market", "barcode" to "Barkod", "supplierCode" to "Tedarikçi kodu", "status" to "Durum")

/**
 * templateOnly skips loading the form and instead saves the template that excelTemplateBytes
 * builds for templateType.
 */
@Composable
fun NativeExcelImportScreen(path: String, close: () -> Unit, templateOnly: Boolean = false, templateType: Int? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Captured per composition; isCurrent compares these with the live provider values, so a
    // coroutine finishing after the scope or base URL changed does not write into this screen.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    fun isCurrent() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // Keyed on path and session, so a new route or session starts with an empty form, file and
    // preview instead of the previous one's data.
    var form by remember(path, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var preview by remember(path, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var filename by remember(path, identity, origin) { mutableStateOf("") }
    var content by remember(path, identity, origin) { mutableStateOf<ByteArray?>(null) }
    var date by remember(path, identity, origin) { mutableStateOf("") }
    // Starts at 2 until the form's own type value replaces it; the radio buttons only offer 0 and
    // 1.
    var type by remember(path, identity, origin) { mutableIntStateOf(2) }
    var error by remember(path, identity, origin) { mutableStateOf<String?>(null) }
    var message by remember(path, identity, origin) { mutableStateOf<String?>(null) }
    // Not keyed, so a session change keeps the busy lock of an operation still running, along with
    // the confirm dialog and the retry count.
    var busy by remember { mutableStateOf(false) }
    var confirm by remember { mutableStateOf(false) }
    var retry by remember { mutableIntStateOf(0) }

    // retry is a key only so that bumping it from the retry button reruns this load.
    LaunchedEffect(path, identity, origin, retry) {
        if (templateOnly) return@LaunchedEffect
        val url = path
        try {
            val loaded = ApiProvider.api.excelImportForm(url)
            // The isCurrent check comes after the suspend call because the session may switch
            // while the request is in flight.
            if (!isCurrent()) return@LaunchedEffect; form = loaded; date = loaded.sText("validFrom"); type = loaded.sId("type").toInt(); error = null
        } catch (error: kotlinx.coroutines.CancellationException) { throw error } catch (e: Exception) {
            // Cancellation is rethrown above, so leaving the screen or a key change ends the load
            // without showing an error.
            if (isCurrent()) error = userMessage(e, "İçe aktarma açılmadı.")
        }
    }
    // Runs one Excel operation at a time for the session that opened the screen.
    fun safe(block: suspend () -> Unit) {
        // A second tap while an operation runs is ignored, not queued.
        if (busy || !isCurrent()) return
        busy = true
        error = null
        // busy is cleared in finally, also after an error or a cancellation, so the buttons are
        // enabled again.
        scope.launch {
            try { block() } catch (error: kotlinx.coroutines.CancellationException) { throw error } catch (e: Exception) {
                if (isCurrent()) error = userMessage(e, "Excel işlemi tamamlanamadı.")
            } finally { busy = false }
        }
    }
    // commit=false asks the server for a preview only and commit=true imports. Without a picked
    // file or a loaded form it does nothing.
    fun import(commit: Boolean) {
        val body = content ?: return
        val activeForm = form ?: return
        safe {
            // Building the body runs off the main thread because it is given the whole file's
            // bytes.
            val requestBody = withContext(Dispatchers.Default) { buildImportBody(body, commit, activeForm, filename, date, type) }
            if (!isCurrent()) return@safe
            val result = ApiProvider.api.applyExcelImport(path, activeForm.sText("token"), requestBody)
            if (!isCurrent()) return@safe
            preview = result.getAsJsonObject("preview")
            // After a committed import the file is cleared, which disables the preview button
            // until another file is picked, so the same bytes are not sent twice by mistake.
            if (result.sBool("committed")) { message = result.sText("message"); content = null; filename = "" }
        }
    }
    // Any MIME type may be picked; the file is accepted only if importFile returns a result for
    // its name and bytes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        safe {
            if (!isCurrent()) return@safe
            // Column order follows the projection, so index 0 is the display name and 1 the size;
            // a null or empty cursor gives no metadata.
            val metadata = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                .use { cursor -> if (cursor == null || !cursor.moveToFirst()) null else cursor.getString(0) to cursor.getLong(1) }
            if (!isCurrent()) return@safe
            // Falls back from the display name to the last URI segment, then to "import.xlsx". For
            // example, a segment "primary:docs/list.csv" with no display name gives "list.csv".
            val name = metadata?.first?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "import.xlsx"
            // -1 marks an unknown size for readExcelBounded.
            val size = metadata?.second ?: -1L
            val bytes = withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(uri)?.use { it.readExcelBounded(size) }
            }
            if (!isCurrent()) return@safe
            // A null stream from the resolver ends here and reaches the user as an error message
            // through safe.
            if (bytes == null) throw IllegalStateException("Dosya okunamadı.")
            val file = importFile(name, bytes)
                ?: throw IllegalStateException("Lütfen .xlsx veya .csv dosyası seçin.")
            filename = file.name
            content = file.bytes
            // The old preview and message describe the previous file, so they are cleared for the
            // new one.
            preview = null
            message = null
        }
    }
    // Saves either the built-in template, when templateOnly has a templateType, or the form's
    // template downloaded from templateUrl.
    val templateSaver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(xlsxType)) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        safe {
            val bytes = if (templateOnly && templateType != null) excelTemplateBytes(templateType).first else {
                val activeForm = form ?: return@safe
                val code = activeForm.sId("activeTemplateId")
                // An activeTemplateId of 0 is sent as JSON null.
                val body = JsonObject().apply { addProperty("token", activeForm.sText("templateToken")); addProperty("activeTemplateId", if (code == 0L) null else code) }
                activeForm.sText("templateUrl").downloadExcel(body).first
            }
            // Mode "wt" truncates, so overwriting an existing document leaves no old bytes behind.
            // A null stream makes the ?.use null and raises the error.
            withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(bytes) } }
                ?: throw IllegalStateException("Şablon yazılamadı.")
        }
    }
    // Both lists stay empty until a preview exists, and rows.size is the count shown in the
    // confirm dialog.
    val errors = preview?.getAsJsonArray("errors")?.map { it.asString } ?: emptyList()
    val rows = preview?.sRows("rows") ?: emptyList()
    // Back and the top bar's close are ignored while an operation runs, so the screen stays open
    // until it finishes.
    BackHandler { if (!busy) close() }
    Scaffold(topBar = { PremiumTopBar(if (templateOnly) "Excel şablonu" else form?.sText("title") ?: "Excel içe aktarma", { if (!busy) close() }) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A load error fills the screen only while no form exists; clearing it and bumping
            // retry reruns the LaunchedEffect. Errors after the form has loaded appear inline
            // below the file picker.
            if (templateOnly) { item { StateMessage("Excel şablonu dosyası kaydedilecek.") } } else when { error != null && form == null -> item { RetryState(error.orEmpty()) { error = null; retry++ } }; form == null -> item { PremiumLoading() }
                else -> {
            // form is a delegated var, which Kotlin cannot smart-cast, so it is read once into a
            // local; preview is copied for the same reason.
            val activeForm = form ?: return@LazyColumn
            val currentPreview = preview
            item { Text("1. Şablonu indir ve doldur", fontWeight = FontWeight.SemiBold) }; item { MutedText("Dosya: ${activeForm.sText("templateFileName")}") }
            item { Button(onClick = { templateSaver.launch(activeForm.sText("templateFileName")) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Şablonu indir") } }
            item { Text("2. .xlsx dosyasını seç", fontWeight = FontWeight.SemiBold) }; item { OutlinedButton({ picker.launch(arrayOf("*/*")) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Excel dosyası seç") } }
            // A success message wins over an error when both are set.
            if (filename.isNotBlank()) item { MutedText("Seçili dosya: $filename") }; item { message?.let { SyncMessage(it, false) } ?: error?.let { SyncMessage(it, true) } }
            // The date text is passed to buildImportBody as typed; only the placeholder hints at
            // its format.
            if (activeForm.sBool("requestValidFrom")) item { OutlinedTextField(date, { date = it }, label = { Text("Geçerlilik tarihi") }, placeholder = { Text("YYYY-AA-GG") }, enabled = !busy, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            if (activeForm.sBool("showImportModeSelector")) item {
                Text("Aktarım türü", fontWeight = FontWeight.SemiBold)
                RadioButton(type == 0, { type = 0 }, enabled = !busy); Text("Normal müşteri")
                RadioButton(type == 1, { type = 1 }, enabled = !busy); Text("İlgili kişilerle aktarım")
            }
            item { Button({ import(false) }, enabled = !busy && content != null, modifier = Modifier.fillMaxWidth()) { Text("Önizle") } }
            if (currentPreview != null) item {
                Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceVariant) { Column(Modifier.padding(12.dp)) {
                    Text("${currentPreview.sText("sheetName")} — ${currentPreview.sInt("totalRows")} satır, ${currentPreview.sInt("validRows")} geçerli, ${currentPreview.sInt("errorRows")} hatalı", fontWeight = FontWeight.SemiBold)
                    // At most the first four errors are listed.
                    currentPreview.sText("message").takeIf { it.isNotBlank() }?.let { MutedText(it) }; if (errors.isNotEmpty()) MutedText(errors.take(4).joinToString("\n")) }
                }
            }
            // Import is allowed only for a preview with no errors and at least one row, and it
            // opens the dialog instead of importing.
            if (currentPreview != null) item { Button({ confirm = true }, enabled = !busy && errors.isEmpty() && rows.isNotEmpty(), modifier = Modifier.fillMaxWidth()) { Text("Onayla ve içe aktar") } }
                }
            }
        }
    }
    // Confirming sends the same file again with commit=true rather than sending the preview back.
    if (confirm) AlertDialog({ confirm = false }, confirmButton = { TextButton({ confirm = false; import(true) }) { Text("İçe aktar") } }, dismissButton = { TextButton({ confirm = false }) { Text("Vazgeç") } }, title = { Text("İçe aktarmayı onayla") }, text = { Text("${rows.size} satır içe aktarılsın mı?") })
}
