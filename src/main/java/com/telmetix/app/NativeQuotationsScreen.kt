/*
 * Shows either a filtered list of quotations or a single quotation's detail, and switches to a
 * form screen, a document destination or dialogs as state changes. Every network action goes
 * through work(), which allows one action at a time through the busy flag. Each result is applied
 * only while current() still matches the server and session captured at composition. The quotation
 * state holds either the list response or one record, depending on whether quotationId is null.
 * PDF previews are written to temporary cache files, and a DisposableEffect deletes them. The
 * top-level helpers quoteAction and readBounded build concurrency fields and read size-capped
 * uploads.
 */
package com.telmetix.app

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null initialId opens the list. initialPrint loads the PDF right after each record load and
 * makes leave() close the whole screen instead of just the preview. initialEditor or initialTarget
 * open the form directly, and closing that form calls back().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NativeQuotationsScreen(
    initialId: Long?,
    initialFilters: Map<String, String>,
    initialPrint: Boolean,
    initialEditor: Boolean = false,
    initialTarget: Long? = null,
    back: () -> Unit,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val base = ApiProvider.baseURL
    val scope = ApiProvider.currentScope
    val coroutine = rememberCoroutineScope()
    // Keyed on base and scope, so switching server or session resets the record to initialId.
    var quotationId by remember(base, scope, initialId) { mutableStateOf<Long?>(initialId) }
    // The filter fields below are seeded once from the "q", "from", "status" and "to" keys, with a
    // missing key becoming an empty string. filters itself is the applied copy that triggers
    // reloads.
    var filters by remember(initialFilters) { mutableStateOf(initialFilters) }
    var search by remember { mutableStateOf(initialFilters["q"].orEmpty()) }
    var from by remember { mutableStateOf(initialFilters["from"].orEmpty()) }
    var status by remember { mutableStateOf(initialFilters["status"].orEmpty()) }
    var statusMenuOpen by remember { mutableStateOf(false) }
    var to by remember { mutableStateOf(initialFilters["to"].orEmpty()) }
    // Keyed on quotationId, so opening another record or returning to the list drops the old data
    // until the load effect refills it.
    var quotation by remember(quotationId, base, scope) { mutableStateOf<JsonObject?>(null) }
    var error by remember(quotationId, base, scope) { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var refresh by remember { mutableIntStateOf(0) }
    var link by remember(quotationId, base, scope) { mutableStateOf<String?>(null) }
    // A non-null value is what shows the branding dialog.
    var branding by remember(base, scope) { mutableStateOf<JsonObject?>(null) }
    var brandingSaved by remember(base, scope) { mutableStateOf(false) }
    var editing by remember { mutableStateOf(initialEditor) }
    var target by remember { mutableStateOf(initialTarget) }
    // While non-null, this replaces the whole screen with NativeDocumentDestination.
    var documentUrl by remember { mutableStateOf<String?>(null) }
    // Carries the chosen attachment's id across the CreateDocument launcher, whose result only
    // gives a Uri.
    var downloadId by remember { mutableStateOf<Long?>(null) }
    // null means no dialog, true means accept and false means reject. name and note are never
    // cleared, so they persist between dialogs.
    var decision by remember { mutableStateOf<Boolean?>(null) }
    var name by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var preview by remember(quotationId, base, scope) { mutableStateOf<LabelPreview?>(null) }

    // Results are applied only while the session and server the screen was opened for are still active.
    fun current(): Boolean = scope == ApiProvider.currentScope && base == ApiProvider.baseURL

    // Calls made while busy is true, or after the session changed, are dropped entirely, not
    // queued. CancellationException is rethrown so that cancelling the remembered scope is not
    // reported as an error. busy is reset in finally on every path.
    fun work(block: suspend () -> Unit) {
        if (busy || !current()) return
        error = null
        busy = true
        coroutine.launch {
            try {
                block()
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                if (current()) error = failure.userMessage("Teklif işlemi tamamlanamadı.")
            } finally {
                busy = false
            }
        }
    }

    // check throws when the response is not a PDF, and work() turns that into the shown error. A
    // partly written temp file is deleted on failure. If the session changed during the download,
    // the finished file is deleted instead of being shown.
    suspend fun pdf(record: Long, revision: Long?) {
        val response = ApiProvider.api.quotationPdf(record, revision)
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
        if (current()) preview = result else result.file.delete()
    }

    // The order matters. An open preview closes first, unless the screen was opened to print. A
    // record reached from the list goes back to the list. Only then does back() run. Example:
    // opened with initialId 5, quotationId is 5, so back() runs. Opened as a list with record 7
    // tapped, quotationId becomes null.
    fun leave() {
        if (busy) return
        if (preview != null && !initialPrint) {
            preview = null
        } else if (quotationId != initialId) {
            quotationId = null
        } else {
            back()
        }
    }

    val currentPreview = preview
    // The temporary PDF is removed once it is replaced or the screen leaves composition.
    DisposableEffect(currentPreview) {
        onDispose {
            currentPreview?.file?.delete()
        }
    }

    // Only acts once branding has been loaded. The file is read off the main thread, capped at 2
    // MiB, and sent as unwrapped Base64 together with the loaded brandingVersion.
    val logoPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        val brand = branding
        if (uri != null && brand != null) work {
            val content = withContext(Dispatchers.IO) {
                // openInputStream may return null. requireNotNull and readBounded both throw into
                // work()'s error handling.
                context.contentResolver.openInputStream(uri).use { input ->
                    requireNotNull(input).readBounded(2 * 1024 * 1024)
                }
            }
            val saved = ApiProvider.api.saveQuotationBranding(JsonObject().apply {
                add("brandingVersion", brand.get("brandingVersion"))
                addProperty("logo", Base64.encodeToString(content, Base64.NO_WRAP))
            })
            if (current()) {
                branding = saved
                brandingSaved = true
            }
        }
    }
    // Uses the record and quotation as they are when the picker returns, and replaces quotation
    // with the server's updated copy.
    val upload = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        val id = quotationId
        val quote = quotation
        if (uri != null && id != null && quote != null) work {
            val updated = quotationUpload(id, quote, context, uri)
            if (current()) quotation = updated
        }
    }
    // downloadId is cleared before checking uri, so a cancelled picker leaves no stale id behind.
    val download = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri: Uri? ->
        val id = quotationId
        val attachment = downloadId
        downloadId = null
        if (uri != null && id != null && attachment != null) work { quotationDownload(id, attachment, context, uri) }
    }

    // Reloads whenever a key changes. Bumping refresh is how other code forces a reload. A key
    // change that arrives while busy is true starts no load, because work() returns early.
    LaunchedEffect(quotationId, filters, refresh, scope, base) {
        work {
            val record = quotationId
            // Both the list and the detail response are stored in quotation. List mode reads its
            // "quotations" array.
            val loaded = if (record == null) ApiProvider.api.nativeQuotations(filters) else ApiProvider.api.nativeQuotation(record)
            if (current()) {
                quotation = loaded
                // Runs inside the same work block, so busy stays true across load and print. This
                // repeats after every refresh of a record.
                if (initialPrint && record != null) pdf(record, null)
            }
        }
    }
    // When the destination closes, the URL is cleared and refresh is bumped so the quotation
    // reloads.
    val active = documentUrl
    if (active != null) {
        NativeDocumentDestination(active) {
            documentUrl = null
            refresh += 1
        }
        return
    }
    // target non-null means a revise or conversion form for that id. Without a target, the
    // returned "id" opens that quotation. With a target, the returned "url" is shown through
    // documentUrl.
    if (editing || target != null) {
        QuotationFormScreen(quotationId, target, {
            if (!initialEditor && initialTarget == null) {
                editing = false
                target = null
            } else {
                back()
            }
        }) { result ->
            if (target == null) quotationId = sId(result, "id") else documentUrl = sText(result, "url")
            editing = false
            target = null
            refresh += 1
        }
        return
    }

    // The quotation's conversion targets ("Sipariş/İrsaliye/Fatura oluştur"): the one chosen opens its conversion form.
    val chosenTarget = remember(quotationId) { mutableLongStateOf(0L) }
    LaunchedEffect(chosenTarget.longValue) { if (chosenTarget.longValue > 0L) { target = chosenTarget.longValue; chosenTarget.longValue = 0L } }
    // The system back gesture follows the same rules as the top bar arrow.
    BackHandler { leave() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (quotationId == null) "Teklifler" else "Teklif") },
                navigationIcon = { IconButton(enabled = !busy, onClick = { leave() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") } },
                actions = { IconButton(enabled = !busy, onClick = { refresh += 1 }) { Icon(Icons.Default.Refresh, "Yenile") } },
            )
        },
    ) { inset ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inset),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Closing the preview card sets preview to null, which deletes its file through the
            // DisposableEffect.
            currentPreview?.let { open ->
                item {
                    OutlinedCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(open.file.name, fontWeight = FontWeight.SemiBold)
                            OutlinedButton(enabled = !busy, onClick = { preview = null }) { Text("Kapat") }
                        }
                    }
                }
            }
            error?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
            val record = quotationId
            val detail = quotation
            if (record == null) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(search, { search = it }, label = { Text("Ara") }, singleLine = true, modifier = Modifier.weight(1f))
                        // Typing does not reload. Filters are rebuilt only here, with the search
                        // text trimmed. An equal map does not restart the load effect, so pressing
                        // this with unchanged fields does nothing, while the top bar refresh
                        // always reloads.
                        OutlinedButton(enabled = !busy, onClick = {
                            filters = mapOf("q" to search.trim(), "from" to from, "to" to to, "status" to status)
                        }) { Text("Yenile") }
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DatePickerField("Başlangıç", from, { from = it }, false, modifier = Modifier.weight(1f))
                        DatePickerField("Bitiş", to, { to = it }, false, modifier = Modifier.weight(1f))
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box(Modifier.weight(1f)) {
                            OutlinedButton(enabled = !busy, onClick = { statusMenuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                                // Shows "Durum" when the current status has no entry in
                                // statusLabels.
                                Text(statusLabels[status] ?: "Durum")
                            }
                            DropdownMenu(statusMenuOpen, onDismissRequest = { statusMenuOpen = false }) {
                                // Picking a status applies all filters at once, using the field
                                // values current at that moment.
                                statusLabels.forEach { (filter, label) ->
                                    DropdownMenuItem(text = { Text(label) }, onClick = {
                                        status = filter
                                        statusMenuOpen = false
                                        filters = mapOf("q" to search.trim(), "from" to from, "to" to to, "status" to status)
                                    })
                                }
                            }
                        }
                        Button(enabled = !busy, onClick = { editing = true }) { Text("Yeni Teklif") }
                        // brandingSaved is cleared before loading so the dialog never shows a
                        // stale success line.
                        OutlinedButton(enabled = !busy, onClick = {
                            brandingSaved = false
                            work {
                                val loaded = ApiProvider.api.quotationBranding()
                                if (current()) branding = loaded
                            }
                        }) { Text("Marka") }
                    }
                }
                // Rows are keyed by id, which LazyColumn requires to be unique among items.
                items(detail?.getAsJsonArray("quotations")?.map { it.asJsonObject }.orEmpty(), key = { sId(it, "id") }) { entry ->
                    OutlinedCard(onClick = { quotationId = sId(entry, "id") }, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
                        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                            Column(Modifier.weight(1f)) {
                                Text(sText(entry, "number"), fontWeight = FontWeight.Bold)
                                // Joins the non-blank customer and status with " - ". The line is
                                // omitted when both are blank.
                                listOfNotNull(sText(entry, "customerName").takeIf(String::isNotBlank), sText(entry, "statusName").takeIf(String::isNotBlank)).joinToString(" - ").takeIf(String::isNotEmpty)?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            }
                            // The formatted totalText is preferred, and the raw total is the
                            // fallback.
                            Text(sText(entry, "totalText").ifBlank { sText(entry, "total") }, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            } else if (detail != null) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(sText(detail, "number"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text(sText(detail, "customerName"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(sText(detail, "totalText").ifBlank { sText(detail, "total") }, fontWeight = FontWeight.SemiBold)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(enabled = !busy, onClick = { work { pdf(record, null) } }) { Text("Yazdır") }
                            OutlinedButton(enabled = !busy, onClick = { editing = true }) { Text("Düzenle") }
                            // Revize sets target to the record itself, opening the form in target
                            // mode.
                            OutlinedButton(enabled = !busy, onClick = { target = record }) { Text("Revize") }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(enabled = !busy, onClick = { decision = true }) { Text("Onayla") }
                            OutlinedButton(enabled = !busy, onClick = { decision = false }) { Text("Reddet") }
                            OutlinedButton(enabled = !busy, onClick = { upload.launch(arrayOf("*/*")) }) { Text("Dosya ekle") }
                        }
                        OutlinedButton(enabled = !busy, onClick = {
                            work {
                                // The link request carries the record's lockVersion and revision
                                // from quoteAction.
                                val created = ApiProvider.api.quotationLink(record, quoteAction(detail))
                                if (current()) link = sText(created, "url")
                            }
                        }) { Text("Paylaşım bağlantısı") }
                        link?.let { url ->
                            Text(url)
                            // The public link is a web page: it opens outside the app.
                            TextButton(onClick = { uriHandler.openUri(url) }) { Text("Aç") }
                        }
                    }
                }
                // A remembered state is overwritten with busy on every recomposition, so
                // QuoteTargetButtons receives the current busy value.
                item { Column { QuoteTargetButtons(detail, chosenTarget, remember { mutableStateOf(false) }.also { it.value = busy })(this@item) } }
                // downloadId is set before launching, with the attachment name as the suggested
                // file name.
                items(detail.getAsJsonArray("attachments")?.map { it.asJsonObject }.orEmpty(), key = { sId(it, "id") }) { attachment ->
                    OutlinedButton(
                        enabled = !busy,
                        onClick = {
                            downloadId = sId(attachment, "id")
                            download.launch(sText(attachment, "name"))
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(sText(attachment, "name")) }
                }
            }
        }
    }
    // The dialog needs both a loaded record and its data. decision is cleared only on success, so
    // a failed save keeps the dialog open.
    decision?.let { accepted ->
        val record = quotationId
        val quote = quotation
        if (record != null && quote != null) {
            AlertDialog(
                onDismissRequest = { decision = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            work {
                                val payload = quoteAction(quote).apply {
                                    addProperty("name", name.trim())
                                    addProperty("note", note.trim())
                                }
                                // The payload carries the concurrency fields plus the trimmed
                                // signer name and note. Saving requires a non-blank name.
                                val updated = ApiProvider.api.updateQuotationStatus(record, if (accepted) "accept" else "reject", payload)
                                if (current()) {
                                    quotation = updated
                                    decision = null
                                }
                            }
                        },
                        enabled = name.isNotBlank() && !busy,
                    ) { Text("Kaydet") }
                },
                dismissButton = { TextButton(onClick = { decision = null }) { Text("Vazgeç") } },
                title = { Text(if (accepted) "Onay kaydet" else "Ret kaydet") },
                text = {
                    Column {
                        OutlinedTextField(name, { name = it }, label = { Text("Ad Soyad") })
                        OutlinedTextField(note, { note = it }, label = { Text("Not") })
                    }
                },
            )
        }
    }
    // A missing or invalid logo yields null through runCatching or decodeByteArray, so only the
    // text is shown. The decode is redone only when the branding object changes.
    branding?.let { brand ->
        val logo = remember(brand) {
            runCatching {
                val bytes = Base64.decode(sText(brand, "logo"), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
        }
        // Neither outside taps nor Kapat close the dialog while an action is running.
        AlertDialog(
            onDismissRequest = { if (!busy) branding = null },
            confirmButton = {
                TextButton(onClick = { logoPicker.launch(arrayOf("image/png", "image/jpeg", "image/webp")) }, enabled = !busy) { Text("Logo seç") }
            },
            dismissButton = {
                TextButton(onClick = { branding = null }, enabled = !busy) { Text("Kapat") }
            },
            title = { Text("Teklif markası") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (logo != null) {
                        Image(logo.asImageBitmap(), "Şirket logosu", Modifier.fillMaxWidth().heightIn(max = 160.dp))
                    }
                    Text("PNG, JPEG veya WebP · En fazla 2 MB")
                    if (brandingSaved) {
                        Text("Şirket logosu kaydedildi.")
                    }
                    // The screen-wide error is shown here too, so logo failures appear inside the
                    // dialog.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }
}

/**
 * Copies the quotation's lockVersion as "version" and its revision, for the link, accept and
 * reject requests.
 */
fun quoteAction(quote: JsonObject): JsonObject = JsonObject().apply {
    addProperty("version", sId(quote, "lockVersion"))
    addProperty("revision", sId(quote, "revision"))
}

/**
 * Reads in 8 KiB chunks and throws IllegalArgumentException before writing a chunk that would pass
 * the limit. With a limit of 2 * 1024 * 1024 = 2097152, a 2097152-byte stream passes and 2097153
 * bytes fails, and the message says 2 MB. An empty stream gives an empty array. The stream is not
 * closed here.
 */
fun InputStream.readBounded(limit: Int): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (true) {
        val count = read(buffer)
        if (count < 0) break
        require(output.size() + count <= limit) { "Dosya en fazla ${limit / 1024 / 1024} MB olabilir." }
        output.write(buffer, 0, count)
    }
    return output.toByteArray()
}
