/*
 * Shows two management screens: one loads a service photo or a quotation attachment, previews it
 * and lets the user save it, and the other opens a catalog record whose family and id come from a
 * URL-style path. Both screens read ApiProvider.currentScope and baseURL when they are composed.
 * They key their state and effects on those values, so a change of route or session starts again
 * from empty state. Loaded results and errors are written only while both values still match, so a
 * slow response never fills a screen that now belongs to another session or server.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ManagementMediaScreen(route: ManagementMedia, back: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These snapshots are compared with the live values after each await, and they are passed on
    // to the save helper.
    val scopeSnapshot = ApiProvider.currentScope
    val baseSnapshot = ApiProvider.baseURL
    // Results are applied only while the session scope and server are still the ones this screen was opened with.
    fun current() = scopeSnapshot == ApiProvider.currentScope && baseSnapshot == ApiProvider.baseURL
    val title = if (route.photo) "Servis fişi fotoğrafı" else "Teklif eki"
    // Keying on route and both snapshots drops the old name, bytes and image when any of them
    // changes, so a stale preview never stays on screen.
    var name by remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf(title) }
    var bytes by remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf<ByteArray?>(null) }
    var image by remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf<Bitmap?>(null) }
    var pageCount by remember(route, scopeSnapshot, baseSnapshot) { mutableIntStateOf(0) }
    var error by remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf<String?>(null) }
    LaunchedEffect(route, scopeSnapshot, baseSnapshot) {
        try {
            val loadedName: String
            val loadedBytes: ByteArray
            if (route.photo) {
                val response = ApiProvider.api.servicePhoto(route.id, route.fileId)
                val type = sText(response, "contentType")
                // The extension is png only for exactly "image/png" and jpg for any other type;
                // for example, fileId 7 with a PNG type gives "servis-fotografi-7.png".
                loadedName = "servis-fotografi-${route.fileId}.${if (type == "image/png") "png" else "jpg"}"
                loadedBytes = withContext(Dispatchers.Default) { decodeMediaContent(response) }
            } else {
                val quotation = ApiProvider.api.nativeQuotation(route.id)
                // A missing id throws here, and the generic catch below turns that into the
                // on-screen error.
                val attachment = sRows(quotation, "attachments").firstOrNull { sId(it, "id") == route.fileId } ?: error("Teklif eki bulunamadı.")
                loadedName = sText(attachment, "name")
                loadedBytes = withContext(Dispatchers.IO) { fetchMediaBytes(route) }
            }
            // Image decoding is tried first; the PDF renderer runs only when decoding gives null
            // and the name ends in ".pdf", compared without regard to case.
            val decoded = withContext(Dispatchers.Default) { decodeMediaBitmap(loadedName to loadedBytes) }
            val rendered = if (decoded == null && loadedName.endsWith(".pdf", true)) withContext(Dispatchers.IO) { renderMediaPdf(context, loadedName to loadedBytes) } else null
            // Checked after every suspend point and before any state write, so all four fields are
            // set together or not at all.
            if (!current()) return@LaunchedEffect
            name = loadedName
            bytes = loadedBytes
            image = decoded ?: rendered?.bitmap
            pageCount = rendered?.pages ?: 0
        } catch (error: CancellationException) {
            throw error
        } catch (loadError: Exception) { if (current()) error = loadError.userMessage("Dosya açılamadı.") }
    }
    // The bytes are read when the picker returns, and saving starts only if a URI was chosen,
    // content exists and the session is unchanged.
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val content = bytes
        if (uri != null && content != null && current()) scope.launch { saveMediaTo(context, uri, content, scopeSnapshot, baseSnapshot) { error = it } }
    }
    Scaffold(topBar = { PremiumTopBar(title, back) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The spinner shows only while neither content nor an error has arrived.
            if (bytes == null && error == null) CircularProgressIndicator()
            bytes?.let {
                Text(name)
                // A page count is shown only for renders with more than one page.
                if (pageCount > 1) Text("$pageCount sayfa")
                Button(onClick = { saveLauncher.launch(name) }) { buttonLabel() }
                // weight(1f) gives the preview the column height left after the text and button.
                image?.let { Image(it.asImageBitmap(), title, Modifier.fillMaxWidth().weight(1f)) }
            }
        }
    }
}

/**
 * Accepts only one of four families followed by a positive integer with no leading zero, e.g.
 * "/personeller/42" gives family "personeller" and id 42, while "/personeller/0" or a trailing
 * slash gives null.
 */
fun catalogManagementDetail(path: String): CatalogManagementEdit? {
    val match = Regex("^/(olcu-birimleri|personeller|musteri-tanimlari|tedarikci-tanimlari)/([1-9][0-9]*)$").matchEntire(path) ?: return null
    // An id too large for Long makes toLongOrNull give null, so the whole function returns null.
    return CatalogManagementEdit(match.groupValues[1], match.groupValues[2].toLongOrNull() ?: return null)
}

@Composable
fun CatalogManagementDetailScreen(route: CatalogManagementEdit, back: () -> Unit) {
    val scopeSnapshot = ApiProvider.currentScope; val baseSnapshot = ApiProvider.baseURL
    // The else branch covers "tedarikci-tanimlari" and also any other family string.
    val title = when (route.family) { "olcu-birimleri" -> "Ölçü birimi"; "personeller" -> "Personel"; "musteri-tanimlari" -> "Müşteri tanımı"; else -> "Tedarikçi tanımı" }
    val editPermission = when (route.family) { "olcu-birimleri" -> "Inventory.Units.Edit"; "personeller" -> "HR.Personnel.Edit"; "musteri-tanimlari" -> "Sales.CustomerDefinitions.Edit"; else -> "Purchasing.SupplierDefinitions.Edit" }
    // The state holders are kept as objects so the list builder below can read and write them
    // directly.
    val editingState = remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf(false) }
    var editing by editingState
    val rowState = remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf<JsonObject?>(null) }
    var row by rowState
    val errorState = remember(route, scopeSnapshot, baseSnapshot) { mutableStateOf<String?>(null) }
    var error by errorState
    // retry is not keyed on the route, and each increment reruns the load effect.
    val retryState = remember { mutableIntStateOf(0) }
    var retry by retryState
    LaunchedEffect(route, scopeSnapshot, baseSnapshot, retry) {
        // The error is cleared before each reload so that a retry starts without the old message.
        error = null
        try {
            val response = when (route.family) {
                "olcu-birimleri" -> ApiProvider.api.unit(route.id)
                "personeller" -> ApiProvider.api.personnel(route.id)
                "musteri-tanimlari" -> ApiProvider.api.customerDefinition(route.id)
                else -> ApiProvider.api.supplierDefinition(route.id)
            }
            if (scopeSnapshot == ApiProvider.currentScope && baseSnapshot == ApiProvider.baseURL) row = response.getAsJsonObject("data")
        } catch (e: CancellationException) { throw e } catch (loadError: Exception) { if (scopeSnapshot == ApiProvider.currentScope && baseSnapshot == ApiProvider.baseURL) error = loadError.userMessage("Kayıt açılamadı.") }
    }
    // While editing, the editor replaces the whole screen; closing it clears the flag and bumps
    // retry so the record is fetched again.
    if (editing) {
        NativeCatalogManagementEdit(route) { editing = false; retry++ }
        return
    }
    Scaffold(topBar = { PremiumTopBar(title, back) }) { pad ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp)) {
            // The builder returns a function that is invoked here with this LazyListScope.
            CatalogManagementDetailLazyColumn(errorState, retryState, rowState, route, editPermission, editingState)(this)
        }
    }
}
