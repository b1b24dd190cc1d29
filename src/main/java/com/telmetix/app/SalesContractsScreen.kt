/*
 * Checks contract form fields and fixed-price lines, and drives a contracts screen that loads the
 * contract list plus an optional detail or edit form from ApiProvider.api and sends approve,
 * reject and other contract actions. Screen state lives in remember holders keyed by session
 * scope, base URL and, for per-page data, the route, so a session, server or page change resets
 * that data. A LaunchedEffect reloads whenever the route or the refresh counter changes. Writes go
 * through mutate, which needs the list's token and an idle screen. SalesContractsListContent
 * receives the state holders themselves, so it can both read and change the screen's state.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ExperimentalMaterial3Api
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keys that must not be blank; contractFieldProblem checks them before any other rule.
 */
internal val requiredContractFields = setOf("code", "name", "customerId", "currencyCode", "startsOn", "endsOn")

/**
 * Returns the first problem found, or null when the field passes. The checks run in this order:
 * required, length, customer, date, payment term, then the shared commercialInput rules.
 */
internal fun contractFieldProblem(field: CommercialField, values: Map<String, String>): String? {
    // An edited value in the map takes precedence over the field's loaded value. Trimming makes a
    // whitespace-only entry count as blank.
    val value = (values[field.key] ?: field.value).trim()
    if (field.key in requiredContractFields && value.isBlank()) {
        return "${field.label} alanını doldurun."
    }
    // Only these three keys have a length limit here.
    val maxLength = when (field.key) {
        "code" -> 50
        "name" -> 150
        "currencyCode" -> 3
        else -> null
    }
    if (maxLength != null && value.length > maxLength) {
        return "${field.label} en fazla $maxLength karakter olabilir."
    }
    // A non-numeric id becomes 0 and is rejected, e.g. "abc" → 0 → "Müşteri seçin.".
    if (field.key == "customerId" && (value.toLongOrNull() ?: 0L) <= 0L) {
        return "Müşteri seçin."
    }
    // Every date-kind field must parse as ISO yyyy-MM-dd, whether or not it is required, so a
    // blank value also fails here.
    if (field.kind == "date") {
        val date = runCatching { LocalDate.parse(value) }.getOrNull()
            ?: return "Geçerli bir tarih girin."
        if (date.year !in 1..9999) return "Geçerli bir tarih girin."
        if (field.key == "endsOn") {
            // The start date is read only from the edited values. If it does not parse, the order
            // check is skipped and the startsOn field reports its own error. An end date equal to
            // the start date is accepted.
            val startsOn = runCatching { LocalDate.parse(values["startsOn"].orEmpty().trim()) }.getOrNull()
            if (startsOn != null && date < startsOn) {
                return "Bitiş tarihi başlangıç tarihinden önce olamaz."
            }
        }
    }
    // An empty term is allowed. Non-integer text maps to -1 so it fails the 0..3650 range.
    if (field.key == "paymentTermDays" && value.isNotEmpty()) {
        val days = value.toIntOrNull() ?: -1
        if (days !in 0..3650) return "Vade için 0 ile 3650 arasında gün girin."
    }
    var problem: String? = null
    // Messages passed to the callback overwrite problem, so the last one reported is returned.
    commercialInput(listOf(field), values) { problem = it }
    return problem
}

/**
 * duplicates holds product ids the caller found on more than one line.
 */
internal fun contractPriceProblem(line: ContractPrice, duplicates: Set<Long>): String? {
    // A line with neither product nor price is treated as unused. A price without a product falls
    // through to "Ürün seçin.".
    if (line.productId.isBlank() && line.unitNetPrice.isBlank()) return null
    val productId = line.productId.toLongOrNull()
    if (productId == null || productId <= 0) return "Ürün seçin."
    if (productId in duplicates) return "Aynı ürün için birden fazla sabit fiyat girilemez."
    // A decimal comma is accepted: "12,50" parses as 12.50.
    val amount = line.unitNetPrice.trim().replace(',', '.').toBigDecimalOrNull()
    // The price must be non-negative, at most 99,999,999,999, and have at most four decimals once
    // trailing zeros are stripped. "1.23450" gives scale 4 and passes; "1.23456" gives scale 5 and
    // fails.
    val valid = amount != null &&
        amount.signum() >= 0 &&
        amount <= BigDecimal("99999999999") &&
        amount.stripTrailingZeros().scale() <= 4
    return if (valid) null else "Geçerli bir KDV hariç birim fiyat girin."
}

/**
 * back is called only when goBack is already on the start destination or the list.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
internal fun SalesContractsScreen(
    back: () -> Unit,
    start: ContractDestination = ContractDestination.List,
) {
    // Captured at composition and compared by current() after suspending calls.
    val identity = ApiProvider.currentScope
    val apiOrigin = ApiProvider.baseURL
    // The route resets to start when the session, server or start destination changes.
    val routeState = remember(identity, apiOrigin, start) { mutableStateOf(start) }
    var route by routeState
    val indexState = remember(identity, apiOrigin) { mutableStateOf<ContractList?>(null) }
    var index by indexState
    // This holder and the other route-keyed ones start empty on each navigation until the effect
    // fills them.
    val detailState = remember(identity, apiOrigin, route) { mutableStateOf<ContractDetail?>(null) }
    var detail by detailState
    val formState = remember(identity, apiOrigin, route) { mutableStateOf<ContractForm?>(null) }
    var form by formState
    val valuesState = remember(identity, apiOrigin, route) { mutableStateOf<Map<String, String>>(emptyMap()) }
    var values by valuesState
    val attemptsState = remember(identity, apiOrigin, route) { mutableStateOf(0) }
    val contractPricesScroll = rememberLazyListState()
    val pricesState = remember(identity, apiOrigin, route) { mutableStateOf<List<ContractPrice>>(emptyList()) }
    var prices by pricesState
    val actionState = remember(identity, apiOrigin, route) { mutableStateOf<ContractAction?>(null) }
    var pendingAction by actionState
    val reasonState = remember(identity, apiOrigin, route) { mutableStateOf("") }
    var reason by reasonState
    // loading, saving and refresh are kept across session and route changes.
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val refreshState = remember { mutableIntStateOf(0) }
    var refresh by refreshState
    // error and notice survive route changes but reset when the session or server changes.
    val errorState = remember(identity, apiOrigin) { mutableStateOf<String?>(null) }
    var error by errorState
    val noticeState = remember(identity, apiOrigin) { mutableStateOf<String?>(null) }
    var notice by noticeState
    val recordFilter = rememberRecordListFilter(identity, apiOrigin)
    val scope = rememberCoroutineScope()

    // Results are only applied while the session and server that started the request are still active.
    fun current(): Boolean = identity == ApiProvider.currentScope && apiOrigin == ApiProvider.baseURL

    fun setContractError(e: Exception, fallback: String) {
        if (e is CancellationException) throw e
        if (current()) {
            error = userMessage(e, fallback)
        }
    }

    // When a key changes, Compose cancels the running load and starts a new one.
    LaunchedEffect(identity, apiOrigin, route, refresh) {
        loading = true
        error = null
        try {
            // Snapshot of the route, compared again after the network calls finish.
            val destination = route
            // The list is fetched for every route because mutate takes its token from index.
            val contracts = ApiProvider.api.salesContracts()
            val contractDetail = (destination as? ContractDestination.Detail)?.let { target ->
                ApiProvider.api.salesContract(target.id)
            }
            val contractForm = (destination as? ContractDestination.Edit)?.let { target ->
                val suffix = target.revision?.let { revisionId -> "/$revisionId" }.orEmpty()
                ApiProvider.api.salesContractForm("api/v1/commercial/contracts/form/${target.id}$suffix")
            }
            // Results are dropped if the session changed or the user navigated during the load.
            if (current() && destination == route) {
                index = contracts
                detail = contractDetail
                form = contractForm
                // Edit values start from each field's loaded value, keyed by field key.
                values = contractForm?.fields?.associate { field -> field.key to field.value }.orEmpty()
                prices = contractForm?.prices.orEmpty()
            }
        } catch (e: Exception) {
            setContractError(e, "Kontrat bilgileri yüklenemedi.")
        } finally {
            // A cancelled run skips this, so it cannot clear the loading flag that the newer run
            // has just set.
            if (isActive) loading = false
        }
    }

    // Calls are silently ignored without a token, while busy, or for a stale session. The block
    // receives the token.
    fun mutate(block: suspend (String) -> Unit) {
        val token = index?.token
        if (token != null && !saving && !loading && current()) {
            saving = true
            error = null
            notice = null
            scope.launch {
                try {
                    block(token)
                } catch (e: Exception) {
                    setContractError(e, "Kontrat işlemi tamamlanamadı.")
                } finally {
                    // saving is cleared even when the result was stale or failed.
                    saving = false
                }
            }
        }
    }

    val confirmAction: (ContractAction) -> Unit = { action ->
        mutate { token ->
            val approve = action.approve
            // approve null sends a plain action. true sends approval with a null reason; false
            // sends the typed reason.
            val message = if (approve != null) {
                ApiProvider.api.approveSalesContract(
                    action.path,
                    ApproveRequest(approve, reason.takeIf { !approve }),
                    token,
                ).message
            } else {
                ApiProvider.api.actSalesContract(action.path, token).message
            }
            if (current()) {
                notice = message
                pendingAction = null
                reason = ""
                // Bumping refresh reloads the list and the current page.
                refresh += 1
            }
        }
    }
    // Leaving an edit of an existing contract returns to its detail. A new contract or a detail
    // page returns to the list. On start or on the list, the screen is exited.
    val goBack: () -> Unit = {
        val destination = route
        if (destination != start && destination != ContractDestination.List) {
            notice = null
            route = if (destination is ContractDestination.Edit && destination.id > 0) {
                ContractDestination.Detail(destination.id)
            } else {
                ContractDestination.List
            }
        } else {
            back()
        }
    }
    // Back presses are ignored while a write is running.
    BackHandler { if (!saving) goBack() }
    val ready = !saving && !loading
    Scaffold(
        topBar = {
            TopAppBar(title = {
                Text(
                    when {
                        // The title follows the loaded data, with the amendment form checked
                        // first.
                        form?.contract?.isAmendment == true -> "Kontrat revizyonu"
                        form != null -> "Kontrat güncelle"
                        detail != null -> "Kontrat ayrıntısı"
                        else -> "Kontratlar"
                    },
                )
            }, navigationIcon = {
                IconButton(onClick = goBack, enabled = !saving) {
                    Text(if (saving) "…" else "‹", fontWeight = FontWeight.SemiBold)
                }
            }, actions = {
                if (route is ContractDestination.List) {
                    KobiTextButton(onClick = {
                        notice = null
                        route = ContractDestination.Edit(0L, null)
                    }, enabled = ready && index?.token != null) { Text("Yeni") }
                } else {
                    KobiTextButton(onClick = {
                        notice = null
                        route = ContractDestination.List
                    }, enabled = ready, modifier = Modifier.padding(end = 4.dp)) { Text("Listeye dön") }
                }
                KobiTextButton(onClick = {
                    refresh += 1
                }, enabled = ready, modifier = Modifier.padding(end = 4.dp)) { Text("Yenile") }
            })
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = contractPricesScroll,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Returns a LazyListScope extension that is invoked with this list's scope.
            SalesContractsListContent(
                loadingState, errorState, noticeState, routeState, indexState, recordFilter, ready, detailState, actionState, reasonState, formState,
                pricesState, valuesState, attemptsState, scope, contractPricesScroll, identity, apiOrigin, refreshState, savingState,
            )(this)
        }
    }
    // The dialog stays open while an action is pending. Rejecting requires a non-blank reason
    // before confirming.
    pendingAction?.let { action ->
        AlertDialog(onDismissRequest = { if (!saving) pendingAction = null }, confirmButton = { KobiButton(onClick = { confirmAction(action) }, enabled = ready && (action.approve != false || reason.isNotBlank())) { Text(when {
            action.approve == true -> "Onayla"
            action.approve == false -> "Reddet"
            // Non-approval actions are labelled by their path suffix.
            action.path.endsWith("/close") -> "Kontratı kapat"
            else -> "Revize başlat"
        }) } }, dismissButton = { KobiTextButton(onClick = { pendingAction = null }) { Text("Vazgeç") } }, title = { Text(action.label) }, text = { if (action.approve == false) {
            OutlinedTextField(value = reason, onValueChange = { input: String -> reason = input }, label = { Text("Red nedeni") })
        } else {
            Text(
                when {
                    action.path.endsWith("/close") -> "Kapatılan kontrat yeni işlemlerde kullanılamaz."
                    else -> "Kontrat revizyonu için işlemi onaylayın."
                },
            )
        } })
    }
}

/**
 * Maps revision status codes 1–4 to display labels; any other code shows as unknown.
 */
internal fun revisionStatus(status: Int): String = when (status) {
    1 -> "Taslak"
    2 -> "Onay bekliyor"
    3 -> "Onaylı"
    4 -> "Reddedildi"
    else -> "Bilinmeyen durum"
}
