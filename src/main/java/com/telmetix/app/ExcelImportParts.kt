package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import com.telmetix.app.data.sBool
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 * The pieces NativeExcelImportScreen names and no file declares, written from its calls: the chosen
 * file, its bounded read, the import request's body, the template downloads and its message lines.
 */

/** A chosen import file: its name and its bytes. */
internal class ExcelImportFile(val name: String, val bytes: ByteArray)

/** The file when its name is a workbook's (.xlsx) or a comma-separated file's (.csv); else null. */
internal fun importFile(name: String, bytes: ByteArray): ExcelImportFile? =
    ExcelImportFile(name, bytes).takeIf { name.endsWith(".xlsx", true) || name.endsWith(".csv", true) }

/** Reads at most 5 MB ([size] is the size the provider gave, -1 when unknown); an empty file fails. */
internal fun InputStream.readExcelBounded(size: Long): ByteArray {
    val limit = 5 * 1024 * 1024
    require(size <= limit) { "Excel dosyası 5 MB sınırını aşamaz." }
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    while (true) {
        val read = read(buffer)
        if (read < 0) break
        require(output.size() + read <= limit) { "Excel dosyası 5 MB sınırını aşamaz." }
        output.write(buffer, 0, read)
    }
    require(output.size() > 0) { "Excel dosyası boş." }
    return output.toByteArray()
}

/** The import request: the file in base64 with its name, whether to commit, and the date and type the form asks for. */
internal fun buildImportBody(bytes: ByteArray, commit: Boolean, form: JsonObject, filename: String, date: String, type: Int) = JsonObject().apply {
    addProperty("fileName", filename)
    addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP))
    addProperty("commit", commit)
    if (form.sBool("requestValidFrom")) addProperty("validFrom", date)
    if (form.sBool("showImportModeSelector")) addProperty("type", type)
}

/** The price lists' template of [type] (1 payment based, 2 classic): its bytes and content type. */
internal suspend fun excelTemplateBytes(type: Int): Pair<ByteArray, String> = withContext(Dispatchers.IO) {
    ApiProvider.api.excelImportTemplate("api/v1/business/excel/prices", type).use { it.bytes() to it.contentType().toString() }
}

/** The form's template file from this address, the [body]'s values (nulls left out) as its query. */
internal suspend fun String.downloadExcel(body: JsonObject): Pair<ByteArray, String> = withContext(Dispatchers.IO) {
    val query = body.entrySet().filterNot { it.value.isJsonNull }.associate { it.key to it.value.asString }
    ApiProvider.api.businessPrint(this@downloadExcel, query).use { it.bytes() to it.contentType().toString() }
}

@Composable
internal fun StateMessage(text: String) = EmptyStatePanel(text)

@Composable
internal fun SyncMessage(text: String, error: Boolean) = if (error) ErrorBanner(text) else MessageItem(text)

@Composable
internal fun RetryState(message: String, retry: () -> Unit) = RetryState(message, false, false, retry)

// The other import body's pieces (ExcelPicker, PickExcelFile, SchemaWarningItem, ConfirmSubmitAction) read these.
internal fun readExcelBytes(context: Context, uri: Uri): ByteArray =
    checkNotNull(context.contentResolver.openInputStream(uri)) { "Dosya okunamadı." }.use { it.readBytes() }

internal fun currentImport(identity: MobileSessionScope?, origin: String) = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

internal fun schemaOf(schema: MutableState<JsonObject?>): JsonObject? = schema.value

// Sends the chosen file for a preview, or (confirm) for the import, as the screen's own import does; `committed`
// gets the server's message once the rows are imported.
private fun importSubmit(
    content: MutableState<ByteArray?>, form: MutableState<JsonObject?>, path: String, filename: () -> String, date: MutableState<String>,
    type: MutableIntState, identity: MobileSessionScope, origin: String, preview: MutableState<JsonObject?>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: (String?) -> Unit, confirm: Boolean, committed: (String) -> Unit,
) {
    val body = content.value ?: return
    val activeForm = form.value ?: return
    if (busy.value || !currentImport(identity, origin)) return
    busy.value = true
    error(null)
    scope.launch {
        try {
            val requestBody = withContext(Dispatchers.Default) { buildImportBody(body, confirm, activeForm, filename(), date.value, type.intValue) }
            val result = ApiProvider.api.applyExcelImport(path, activeForm.sText("token"), requestBody)
            if (!currentImport(identity, origin)) return@launch
            preview.value = result.getAsJsonObject("preview")
            if (result.sBool("committed")) { content.value = null; committed(result.sText("message")) }
        } catch (cancel: kotlinx.coroutines.CancellationException) { throw cancel } catch (e: Exception) {
            if (currentImport(identity, origin)) error(userMessage(e, "Excel işlemi tamamlanamadı."))
        } finally { busy.value = false }
    }
}

// ConfirmSubmitAction's form (nullable states).
internal fun submit(
    content: MutableState<ByteArray?>, form: MutableState<JsonObject?>, path: String, filename: MutableState<String?>,
    date: MutableState<String>, type: MutableIntState, identity: MobileSessionScope, origin: String, preview: MutableState<JsonObject?>,
    message: MutableState<String?>, scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, confirm: Boolean,
) = importSubmit(content, form, path, { filename.value.orEmpty() }, date, type, identity, origin, preview, scope, busy, { error.value = it }, confirm) {
    message.value = it; filename.value = null
}

// Submit's form (texts that are never null).
@JvmName("submitTexts")
internal fun submit(
    content: MutableState<ByteArray?>, form: MutableState<JsonObject?>, path: String, filename: MutableState<String>,
    date: MutableState<String>, type: MutableIntState, identity: MobileSessionScope, origin: String, preview: MutableState<JsonObject?>,
    message: MutableState<String>, scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String>, confirm: Boolean,
) = importSubmit(content, form, path, { filename.value }, date, type, identity, origin, preview, scope, busy, { error.value = it.orEmpty() }, confirm) {
    message.value = it; filename.value = ""
}
