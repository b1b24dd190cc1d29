/*
 * Shows a paged list of open sales orders fetched from the dashboard API, filtered by a search
 * text and a from/to date range. The screen keeps two copies of each filter: the fields the user
 * edits, and "applied" copies that only change on search, Uygula or Temizle. The LaunchedEffect is
 * keyed on the applied copies, the page, the page size, a reload counter and the current server
 * and session, so any change among them restarts the fetch. The fetch result picks one view: a
 * spinner, an error card whose retry bumps the reload counter, or the order rows followed by
 * pagination controls.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.time.LocalDate
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardOpenOrdersScreen(back: () -> Unit, canCreate: Boolean, create: () -> Unit, select: (Long) -> Unit) {
    // The base URL and scope are read once per composition and used as keys. A new server or
    // session therefore resets data and error and restarts the fetch.
    val context = ApiProvider.baseURL
    val scope = ApiProvider.currentScope
    // Editable filter text. It reaches the API only after being copied into appliedQuery.
    var query by rememberSaveable { mutableStateOf("") }
    // Dates are kept as strings. The end date defaults to today in ISO yyyy-MM-dd form, from
    // LocalDate.toString.
    var from by rememberSaveable { mutableStateOf(firstDayOfMonth()) }
    var to by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var appliedQuery by rememberSaveable { mutableStateOf("") }
    var appliedFrom by rememberSaveable { mutableStateOf(firstDayOfMonth()) }
    var appliedTo by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    // Page and size survive configuration changes. Page goes back to 0 whenever the filters or the
    // page size change.
    var page by rememberSaveable { mutableIntStateOf(0) }
    var pageSize by rememberSaveable { mutableIntStateOf(50) }
    // Retry counter. It is not saveable and exists only to re-key the effect, so each increment
    // forces a refetch with unchanged filters.
    var reload by remember { mutableIntStateOf(0) }
    // Keyed on server and session so that switching either one starts from an empty result instead
    // of showing the old server's orders.
    var data by remember(context, scope) { mutableStateOf<JsonObject?>(null) }
    var error by remember(context, scope) { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner before the effect runs.
    var loading by remember { mutableStateOf(true) }
    var showSizes by remember { mutableStateOf(false) }

    // When a key changes, Compose cancels the running coroutine and starts a new one. The new run
    // first clears the old result so stale rows never show under new filters.
    LaunchedEffect(context, scope, appliedFrom, appliedTo, appliedQuery, page, pageSize, reload) {
        data = null
        error = null
        loading = true
        try {
            // Blank filters are passed as null rather than as empty strings.
            val response = ApiProvider.api.dashboardOpenOrders(
                from = appliedFrom.ifBlank { null },
                to = appliedTo.ifBlank { null },
                query = appliedQuery.ifBlank { null },
                page = page,
                pageSize = pageSize
            )
            // Drop the response if the server or session changed while it was loading.
            if (context == ApiProvider.baseURL && scope == ApiProvider.currentScope) data = response
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so that a restart caused by a key change is not shown as a
            // load error.
            throw exception
        } catch (exception: Exception) {
            // Any other failure becomes user text, falling back to the given message.
            error = exception.userMessage("Açık siparişler yüklenemedi.")
        } finally {
            // Runs on success, failure and cancellation. After a cancellation the next run sets
            // loading back to true at once.
            loading = false
        }
    }

    // The create action appears only when canCreate is true.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Açık Siparişler") },
                navigationIcon = { IconButton(back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri") } },
                actions = {
                    if (canCreate) IconButton(create) { Icon(CustomerDetailAction, contentDescription = "Yeni sipariş") }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // Pressing search on the keyboard applies the filters exactly like the Uygula
                // button.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Müşteri / sipariş no ara") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        page = 0
                        appliedQuery = query.trim()
                        appliedFrom = from
                        appliedTo = to
                    })
                )
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The date fields take free text that is not checked here. Whatever is typed
                    // is sent once it is applied.
                    OutlinedTextField(from, { from = it }, Modifier.weight(1f), label = { Text("Sipariş tarihi") }, placeholder = { Text("YYYY-MM-DD") }, singleLine = true)
                    OutlinedTextField(to, { to = it }, Modifier.weight(1f), label = { Text("Bitiş tarihi") }, placeholder = { Text("YYYY-MM-DD") }, singleLine = true)
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Copies all edited filters into the applied state and returns to page 0. If
                    // the values and the page are already the same, no key changes and no refetch
                    // happens.
                    TextButton(
                        onClick = {
                            page = 0
                            appliedQuery = query.trim()
                            appliedFrom = from
                            appliedTo = to
                        },
                        modifier = Modifier.weight(1f)
                    ) { Text("Uygula") }
                    // Resets both the edited and the applied filters to the defaults. The applied
                    // dates are copied from the freshly reset fields, so both copies match.
                    TextButton(
                        onClick = {
                            query = ""
                            from = firstDayOfMonth()
                            to = LocalDate.now().toString()
                            appliedQuery = ""
                            appliedFrom = from
                            appliedTo = to
                            page = 0
                        },
                        modifier = Modifier.weight(1f)
                    ) { Text("Temizle") }
                    // Shows the current page size and opens the size picker.
                    TextButton({ showSizes = true }, Modifier.weight(1f)) { Text("Sayfa: $pageSize") }
                }

                if (showSizes) {
                    AlertDialog(
                        onDismissRequest = { showSizes = false },
                        title = { Text("Sayfa boyutu") },
                        text = {
                            Column {
                                // Picking a size also returns to page 0. For example, on page 3
                                // with 50 per page, choosing 100 moves to page 0 with 100 rows.
                                listOf(25, 50, 100, 200).forEach { size ->
                                    TextButton({
                                        pageSize = size
                                        page = 0
                                        showSizes = false
                                    }) { Text("$size sipariş") }
                                }
                            }
                        },
                        confirmButton = {},
                        dismissButton = { TextButton({ showSizes = false }) { Text("Kapat") } }
                    )
                }
            }
            when {
                // Order matters here: loading wins over error, and error wins over showing data.
                loading -> item { Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
                // Retry only increments reload, which re-keys the effect with the current applied
                // filters.
                error != null -> item { CustomerDetailErrorCard(error.orEmpty()) { reload += 1 } }
                else -> {
                    val rows = data.jsonArray("orders")
                    if (rows.isEmpty()) {
                        item { Text("Kriterlere uygun açık sipariş bulunamadı.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    } else {
                        // Row keys come from salesOrderId, with 0L when that field is missing.
                        items(rows, key = { it.jsonLong("salesOrderId") ?: 0L }) { order ->
                            DashboardOpenOrderRow(order = order, select = select)
                        }
                        item {
                            // Paging values from the server are preferred over local ones. Total
                            // falls back to the number of rows received, and page and size fall
                            // back to the local state. The previous and next buttons change page,
                            // which re-keys the effect and loads that page.
                            OpenOrdersPagination(
                                total = data.jsonInt("total") ?: rows.size,
                                page = data.jsonInt("page") ?: page,
                                pageSize = data.jsonInt("pageSize") ?: pageSize,
                                previous = { page -= 1 },
                                next = { page += 1 }
                            )
                        }
                    }
                }
            }
        }
    }
}
