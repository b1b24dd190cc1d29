/*
 * Lists products page by page from the label API and lets the user select them by id. The
 * selection is then either handed to the label printing screen or sent to the server for barcode
 * generation. A LaunchedEffect refetches rows whenever the session, server, submitted search,
 * barcode filter, page or reload counter changes. Generation bumps that counter so the list
 * refreshes afterwards. Selection, rows, error, message and the printing flag are remembered per
 * session and base URL, so switching either one resets them.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sNumber
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Toplu ürün barkodu ekranı: 'generate' açıkken seçili ürünler için toplu barkod üretir,
 * aksi halde seçili ürünleri toplu etiket baskısına gönderir.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BatchProductLabelsScreen(generate: Boolean = false, back: () -> Unit) {
    // Session and server are captured at composition and compared again after each network call to
    // notice a switch.
    val session = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Holds product ids. Rows toggle single ids, but select-all replaces the whole set with the
    // ids of the current page, dropping ids picked on other pages.
    var selected by remember(session, origin) { mutableStateOf(setOf<Long>()) }
    var query = remember { mutableStateOf("") }
    // The search term actually sent to the server. The query holds the typed text and is copied
    // here only when a search is run, which also resets the page to 1.
    var submitted by remember { mutableStateOf("") }
    // Filter passed to batchLabelProducts: the literal "missing" in generate mode, otherwise
    // empty. It is never reassigned.
    var barcode by remember { mutableStateOf(if (generate) "missing" else "") }
    var page by remember { mutableIntStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    var rows by remember(session, origin) { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember(session, origin) { mutableStateOf<String?>(null) }
    var printing by remember(session, origin) { mutableStateOf(false) }
    var scope = rememberCoroutineScope()
    var reloadToken by remember { mutableIntStateOf(0) }
    var generating by remember { mutableStateOf(false) }
    var message by remember(session, origin) { mutableStateOf<String?>(null) }
    // Read on every recomposition; it gates the generate button and select-all.
    val canGenerate = ApiProvider.currentPermissions.contains("Inventory.Products.Edit")

    // A key change cancels the running load and starts a new one. Cancellation is rethrown so a
    // superseded load shows no error.
    LaunchedEffect(session, origin, submitted, barcode, page, reloadToken) {
        // Clearing rows first makes each fetch show LoadingBox instead of stale products.
        loading = true; error = null; rows = emptyList()
        try {
            val response = ApiProvider.api.batchLabelProducts(submitted, page, barcode)
            // A reply that arrives after the session or server changed is dropped, so rows stay
            // empty.
            if (session == ApiProvider.currentScope && origin == ApiProvider.baseURL) { rows = response.sRows("products"); hasMore = response.sBool("hasMore") }
        } catch (cancellation: CancellationException) { throw cancellation } catch (e: Exception) { error = userMessage(e, "Ürünler yüklenemedi.") } finally { loading = false }
    }

    // While printing, the label screen replaces this one and receives the ids in set order; its
    // callback clears the flag to return. The early return also skips BackHandler here.
    if (printing) { ProductLabelScreen(0L, selected.toList(), { printing = false }); return }
    BackHandler(onBack = back)

    // Oturum ya da sunucu değiştiyse sonuç yok sayılır.
    fun generateBarcodes() {
        // A tap while generation is running, with an empty selection or without edit permission
        // does nothing.
        if (!canGenerate || generating || selected.isEmpty()) return
        // Ids are copied before launch so later toggles don't alter the request. They are sent in
        // ascending order, e.g. {42, 7} becomes [7, 42].
        val ids = selected.sorted()
        generating = true; error = null
        scope.launch {
            try {
                // A fresh token is fetched for each generation and passed to the generate call.
                val token = ApiProvider.api.batchBarcodeToken().sText("token")
                // Leaving here still runs finally, so generating is reset.
                if (session != ApiProvider.currentScope || origin != ApiProvider.baseURL) return@launch
                val response = ApiProvider.api.generateBatchBarcodes(token, ids)
                // On success the selection clears and reloadToken increments, which re-keys the
                // effect and reloads the current page.
                if (session == ApiProvider.currentScope && origin == ApiProvider.baseURL) { message = response.sText("message"); selected = emptySet(); reloadToken += 1 }
            } catch (cancellation: CancellationException) { throw cancellation }
            catch (e: Exception) { if (session == ApiProvider.currentScope && origin == ApiProvider.baseURL) error = userMessage(e, "Barkodlar üretilemedi.") }
            finally { generating = false }
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (generate) "Toplu Barkod Üret" else "Toplu Ürün Barkodu") },
            navigationIcon = { IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri") } },
            actions = {
                if (generate && canGenerate) TextButton(onClick = {
                    generateBarcodes()
                }) { Text(if (generating) "..." else "Üret") }
                else if (!generate) TextButton(onClick = { printing = true }, enabled = selected.isNotEmpty()) { Text("Bas (${selected.size})") }
            },
        )
    }) { inset ->
        LazyColumn(Modifier.fillMaxSize().padding(inset), contentPadding = PaddingValues(16.dp)) {
            // The search bar and select-all appear only in generate mode. Select-all does nothing
            // without edit permission.
            if (generate) item { FilterBar(query.value, "", { query.value = it }, onSearch = { submitted = query.value; page = 1 }, allChecked = canGenerate && selected.isNotEmpty(), onAllChecked = { checked -> if (!canGenerate) return@FilterBar; selected = if (checked) rows.mapNotNull { it.sNumber("id")?.toLong() }.toSet() else emptySet() }, allCheckboxLabel = "Tümünü seç") }
            item { InfoBar(loading, message, error) }
            if (loading) item { LoadingBox() }
            else if (error != null) item { ErrorBox(error.orEmpty()) }
            else {
                // A blank search and a search with no matches show different empty texts.
                if (rows.isEmpty()) item { EmptyBox(if (submitted.isBlank()) "Ürün yok." else "Eşleşen ürün yok.") }
                else {
                    // Keyed by product id so each checkbox stays with its product across reloads.
                    items(rows, key = { it.sNumber("id")?.toLong() ?: 0L }, contentType = { "product" }) { row ->
                        val id = row.sNumber("id")?.toLong() ?: 0L; val checked = id in selected
                        ProductRow(row, checked = checked, onToggle = { if (it) selected = selected + id else selected = selected - id })
                    }
                    // hasMore comes from the last response. Paging re-keys the effect while the
                    // selection is kept.
                    item { PageNav(page, hasMore, onPrev = { page -= 1 }, onNext = { page += 1 }) }
                }
            }
            // Sits outside the loading and error branches, so the count shows even during a load
            // or after a failure.
            if (selected.isNotEmpty()) item { Text("${selected.size} ürün seçili.", style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(vertical = 6.dp)) }
        }
    }
}
