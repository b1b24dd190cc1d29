/*
 * Shows a paged, searchable and sortable list of customer or supplier balances from the API. When
 * a party is chosen, the whole screen is replaced by that party's detail view. When creating a
 * party, it is replaced by a creation form. A LaunchedEffect keyed on query, sort, page and a
 * revision counter reloads the list, and bumping revision forces a reload after a detail view
 * closes or retry is pressed. State for results, errors, selection and creation is tied to the
 * current API scope and base URL, so a session or server switch starts from a clean slate.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Sort keys sent to the API, mapped to their menu labels; linkedMapOf keeps insertion order, so
 * the dropdown lists them as written and the first key matches the default sort.
 */
private val balanceSortOptions = linkedMapOf(
    "BalanceDescending" to "Bakiye azalan",
    "BalanceAscending" to "Bakiye artan",
    "NameAscending" to "Ad A–Z",
    "NameDescending" to "Ad Z–A",
    "CodeAscending" to "Kod",
)

/**
 * initialSize is sent as the page size on every request, while the page count below uses the
 * pageSize the server reports.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PartyBalancesScreen(customer: Boolean, back: () -> Unit, initialQuery: String = "", initialSort: String = "BalanceDescending", initialPage: Int = 1, initialSize: Int = 20) {
    val scope = ApiProvider.currentScope
    val baseURL = ApiProvider.baseURL
    // search holds the text being typed, and query is the committed value the loader uses, so
    // typing alone never triggers a request.
    var search by remember { mutableStateOf(initialQuery) }
    var query by remember { mutableStateOf(initialQuery) }
    var sort by remember { mutableStateOf(initialSort) }
    var page by remember { mutableIntStateOf(initialPage) }
    // revision carries no data; it is only an effect key, so incrementing it re-runs the load with
    // unchanged parameters.
    var revision by remember { mutableIntStateOf(0) }
    // Keyed on scope and baseURL, so a new session or server starts with no list, no error and no
    // open detail or creation view.
    val state = remember(scope, baseURL) { mutableStateOf<JsonObject?>(null) }
    val error = remember(scope, baseURL) { mutableStateOf<String?>(null) }
    val selectedParty = remember(scope, baseURL) { mutableStateOf<Long?>(null) }
    val creatingParty = remember(scope, baseURL) { mutableStateOf(false) }
    var sortOpen by remember { mutableStateOf(false) }
    val permissions = ApiProvider.currentPermissions

    // A change in any key cancels the running load and starts a new one; clearing state and error
    // first makes the spinner show during every reload.
    LaunchedEffect(scope, baseURL, query, sort, page, revision) {
        state.value = null
        error.value = null
        try {
            val response = ApiProvider.api.partyBalances(
                parties = if (customer) "customers" else "suppliers",
                query = query,
                sort = sort,
                page = page,
                pageSize = initialSize,
            )
            // Drop the response if the session or server changed while loading
            if (scope == ApiProvider.currentScope && baseURL == ApiProvider.baseURL) {
                state.value = response
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so a load cancelled by a key change or by leaving the screen is not
            // reported as an error by the generic catch below.
            throw cancellation
        } catch (exc: Exception) {
            error.value = userMessage(exc, "Cari liste yüklenemedi.")
        }
    }

    when {
        // The detail view takes priority over creation, and both take priority over the list.
        selectedParty.value != null -> {
            val partyId = selectedParty.value!!
            // Closing the detail clears the selection and bumps revision, so the list reloads and
            // shows balances changed there.
            val closeContext: () -> Unit = {
                selectedParty.value = null
                revision += 1
            }
            if (customer) ReportCustomerDestination(partyId, closeContext) else BalanceSupplierDestination(partyId, closeContext)
        }
        // Cancel only closes the form; on success the new party's id is selected, which opens its
        // detail view directly instead of returning to the list.
        creatingParty.value -> BalancePartyCreate(customer, { creatingParty.value = false }, { partyId ->
            creatingParty.value = false
            selectedParty.value = partyId
        })
        else -> {
        // Registered only while the list is shown, so back presses in the detail or creation views
        // are left to those views.
        BackHandler(enabled = true, onBack = back)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (customer) "Müşteri bakiyeleri" else "Tedarikçi bakiyeleri", fontWeight = FontWeight.Bold) },
                    navigationIcon = { TextButton({ back() }) { Text("Yönetim") } },
                    actions = {
                        if ((customer && permissions.contains("MANAGE_CUSTOMERS")) || (!customer && permissions.contains("MANAGE_SUPPLIERS"))) {
                            // The create action appears only with the manage permission matching
                            // the party kind.
                            TextButton({ creatingParty.value = true }) { Text(if (customer) "Yeni müşteri" else "Yeni tedarikçi") }
                        }
                    },
                )
            },
        ) { padding ->
            LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // Pressing Ara trims the input into query and resets page to 1; if both were
                    // already those values, no key changes and no reload runs.
                    OutlinedTextField(search, { search = it }, label = { Text("Cari, telefon veya kod") }, singleLine = true, modifier = Modifier.fillMaxWidth(), trailingIcon = {
                        TextButton({ query = search.trim(); page = 1 }) { Text("Ara") }
                    })
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(balanceSortOptions[sort] ?: "Bakiye azalan", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        Box {
                            TextButton({ sortOpen = true }) { Text("Sırala") }
                            DropdownMenu(sortOpen, { sortOpen = false }) {
                                // Choosing a sort also resets page to 1, so results never start
                                // mid-list under a new order.
                                balanceSortOptions.forEach { (value, label) -> DropdownMenuItem(text = { Text(label) }, onClick = { sort = value; page = 1; sortOpen = false }, trailingIcon = { if (sort == value) Icon(Icons.Filled.Check, null) }) }
                            }
                        }
                    }
                }
                // Retry clears the error and bumps revision, re-running the load with the same
                // query, sort and page.
                error.value?.let { message -> item { RetryError(message) { error.value = null; revision += 1 } } }
                val current = state.value
                // The spinner shows only while neither data nor an error exists, which the effect
                // sets up at the start of each load.
                if (current == null && error.value == null) item { Row(Modifier.padding(vertical = 40.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) { CircularProgressIndicator(); Spacer(Modifier.width(12.dp)); Text("Bakiyeler yükleniyor") } }
                // Without a payload nothing below is added, so the pager stays hidden while
                // loading or after an error.
                val payload = current ?: return@LazyColumn
                // A missing or non-array data field is treated as an empty list.
                val data = payload["data"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                if (data.size() == 0) item { Text("Listelenecek cari yok.", color = Muted) }
                items(data.size()) { index ->
                    val item = data[index].obj
                    // Rows without a numeric id are skipped, since selecting them would give no id
                    // to open.
                    val partyId = item.number("id")?.toLong() ?: return@items
                    val balance = item.number("balance") ?: 0.0
                    val code = item.string("code")
                    // The trailing amount is the absolute balance, so its sign is not shown; the
                    // subtitle joins code, city and phone, falling back to email only when all
                    // three are missing.
                    ShortcutCard(
                        title = item.string("name") ?: "-",
                        subtitle = listOfNotNull(code, item.string("city"), item.string("phone")).joinToString(" • ").ifBlank { item.string("email") },
                        trailing = money(abs(balance), "TRY"),
                        onClick = { selectedParty.value = partyId },
                    )
                }
                item {
                    // When the server omits them, total falls back to the row count on this page
                    // and size falls back to 20.
                    val total = payload.number("totalCount") ?: data.size().toDouble()
                    val size = payload.number("pageSize") ?: 20.0
                    Row(Modifier.fillMaxWidth().padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        TextButton({ page = (page - 1).coerceAtLeast(1) }, enabled = (page > 1)) { Text("Önceki") }
                        // The page count is ceil(total / size), at least 1; for example, 45 items
                        // at size 20 gives ceil(2.25) = 3, and 0 items gives 1.
                        Text("$page / ${ceil(total / size).toInt().coerceAtLeast(1)}", Modifier.weight(1f), textAlign = TextAlign.Center, color = Muted)
                        // Next stays enabled while the pages so far do not cover the total: at
                        // page 2, 2 × 20 = 40 < 45 enables it; at page 3, 60 ≥ 45 disables it.
                        TextButton({ page += 1 }, enabled = (page * size < total)) { Text("Sonraki") }
                    }
                }
            }
        }
        }
    }
}
