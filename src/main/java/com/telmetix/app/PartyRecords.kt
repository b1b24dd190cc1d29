/*
 * Shows a customer's or supplier's detail screen and the account statement screen for either
 * party. Each screen keeps its state in remembered holders (keyed by the party id on the detail
 * screens), loads data in LaunchedEffect blocks and hands the holders to lazy-list content
 * builders that change them through callbacks. Setting a title and path pair replaces the whole
 * screen with a ManagementScreen. Closing that screen clears the pair and bumps a refresh counter,
 * which restarts the load effect. A loaded result is stored only if the session scope and base URL
 * still equal the ones read when the screen composed, so a response that arrives after switching
 * account or server is dropped.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiContactPhoneField
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import com.telmetix.design.validContactPhone
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// Customer and supplier records and their account statements.

/** The route a customer or supplier record opens for a document kind. */
private fun documentPath(kind: DocumentKind): String = when (kind) {
    // The document callbacks join these as "/<path>/<documentId>". The when has no else branch, so
    // it compiles only while it covers every DocumentKind, and a new kind needs its route added
    // here.
    DocumentKind.Order -> "satis-siparisleri"
    DocumentKind.Delivery -> "satis-irsaliyeleri"
    DocumentKind.SalesInvoice -> "satis-faturalari"
    DocumentKind.SalesReturn -> "satis-iadeleri"
    DocumentKind.PurchaseInvoice -> "alis-faturalari"
    DocumentKind.Collection -> "tahsilatlar"
}

/**
 * The customer detail screen loads the customer card and mobile summary, loads the service assets
 * when permitted, opens management routes and the asset screen, and confirms asset removal and
 * account vouchers in dialogs.
 */
@Composable
fun ReportCustomerDestination(id: Long, close: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The scope and base URL read in this composition are the values the loads compare against
    // once their calls return; if either has changed by then, the response is not stored.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val permissions = ApiProvider.currentPermissions
    val summary = remember(id) { mutableStateOf<JsonObject?>(null) }
    val card = remember(id) { mutableStateOf<JsonObject?>(null) }
    val loading = remember(id) { mutableStateOf(true) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    // Incrementing this restarts the card and summary load. It is bumped after a management route
    // closes and after the voucher dialogs report a change.
    val refresh = remember(id) { mutableStateOf(0) }
    val voucherHistory = remember(id) { mutableStateOf(false) }
    val voucher = remember(id) { mutableStateOf(false) }
    val serviceDraft = remember(id) { mutableStateOf<Pair<Long, Int>?>(null) }
    val assetsError = remember(id) { mutableStateOf<String?>(null) }
    val assets = remember(id) { mutableStateOf<List<JsonObject>>(emptyList()) }
    val assetRoute = remember(id) { mutableStateOf<ServiceAssetRoute?>(null) }
    val assetToRemove = remember(id) { mutableStateOf<JsonObject?>(null) }
    val assetBusy = remember(id) { mutableStateOf(false) }
    // Incrementing this restarts the asset load; leaving the asset screen bumps it.
    val assetRevision = remember(id) { mutableStateOf(0) }
    // A non-null title and path replace the whole detail screen.
    var route by remember(id) { mutableStateOf<Pair<String, String>?>(null) }
    // The card and the summary are fetched one after the other, so a failed card request means the
    // summary is not requested. The finally clears loading even when the effect is cancelled by a
    // restart.
    LaunchedEffect(id, refresh.value) {
        loading.value = true
        error.value = null
        try {
            val loadedCard = ApiProvider.api.customer(id)
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) card.value = loadedCard
            val loaded = ApiProvider.api.customerMobileSummary(id)
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) summary.value = loaded
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Müşteri yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // Without the view permission the effect returns before any call, so the asset list stays
    // empty and no error is set. On failure the previous list is kept and only the error is shown.
    LaunchedEffect(id, assetRevision.value) {
        if ("Service.Assets.View" !in permissions) return@LaunchedEffect
        try {
            assets.value = ApiProvider.api.customerServiceAssets(id)
            assetsError.value = null
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            assetsError.value = userMessage(failure, "Demirbaşlar yüklenemedi.")
        }
    }
    // The early return skips the BackHandler and Scaffold, so the route screen handles back by
    // itself. A management route is checked before the asset screen, so it wins when both are set.
    route?.let { (title, path) -> ManagementScreen(title, path) { route = null; refresh.value++ }; return }
    assetRoute.value?.let { ServiceAssetsScreen({ assetRoute.value = null; assetRevision.value++ }, it); return }
    BackHandler(onBack = close)
    // A blank or not-yet-loaded card name falls back to "Müşteri" in the top bar.
    val name = card.value?.text("name").orEmpty()
    Scaffold(topBar = {
        PremiumTopBar(name.ifBlank { "Müşteri" }, close)
    }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = CustomerDetailScreen_9_1(
                summary, card, loading, error, refresh, permissions,
                { route = "Web Order erişimi" to "/musteriler/$id/web-order-erisim" },
                { customerId -> route = "Satış faturası" to "/satis-faturalari/olustur?customerId=$customerId" },
                id,
                { customerId, debt -> route = "Tahsilat" to "/tahsilatlar/olustur?customerId=$customerId&amount=$debt" },
                { customerId -> route = "Satış iadesi" to "/satis-iadeleri/olustur?customerId=$customerId" },
                voucherHistory, voucher, serviceDraft, context, assetsError, assets, assetRoute, assetToRemove,
                { kind, documentId -> route = "Belge" to "/${documentPath(kind)}/$documentId" },
            ),
        )
    }
    // Without a session scope the confirm slot returns before building its button, so only
    // "Vazgeç" is offered.
    assetToRemove.value?.let { asset ->
        AlertDialog(
            onDismissRequest = CustomerDetailAssetClear(assetToRemove),
            confirmButton = {
                TextButton(
                    CustomerDetailAssetRemoval(scope, assetBusy, identity ?: return@AlertDialog, origin, id, asset, assetRevision, assetsError, assetToRemove),
                    enabled = !assetBusy.value,
                ) { Text("Çıkar") }
            },
            dismissButton = { TextButton(CustomerDetailAssetClear(assetToRemove)) { Text("Vazgeç") } },
            title = { Text("Demirbaşlardan çıkarılsın mı?") },
            text = { Text(asset.text("name")) },
        )
    }
    // Dismissing only hides the voucher dialog; its completion also bumps refresh so the balances
    // reload.
    if (voucher.value) AccountVoucherDialog(VOUCHER_CUSTOMER, id, null, { voucher.value = false }) { voucher.value = false; refresh.value++ }
    // The history dialog's completion reloads the summary but leaves the dialog open; only its
    // dismissal closes it.
    if (voucherHistory.value) AccountVoucherHistoryDialog(VOUCHER_CUSTOMER, id, { voucherHistory.value = false }) { refresh.value++ }
}

/**
 * The supplier detail screen has one summary load. Creating a payment goes through the
 * creatingPayment flag, which composition turns into a route.
 */
@Composable
fun BalanceSupplierDestination(id: Long, close: () -> Unit) {
    val context = LocalContext.current
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val permissions = ApiProvider.currentPermissions
    val summary = remember(id) { mutableStateOf<JsonObject?>(null) }
    val loading = remember(id) { mutableStateOf(true) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val refresh = remember(id) { mutableStateOf(0) }
    val creatingPayment = remember(id) { mutableStateOf(false) }
    val voucherHistory = remember(id) { mutableStateOf(false) }
    val voucher = remember(id) { mutableStateOf(false) }
    var route by remember(id) { mutableStateOf<Pair<String, String>?>(null) }
    LaunchedEffect(id, refresh.value) {
        loading.value = true
        error.value = null
        try {
            val loaded = ApiProvider.api.supplierMobileSummary(id)
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) summary.value = loaded
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Tedarikçi yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // This writes the route during composition whenever the flag is set. The route's close must
    // therefore clear the flag as well, or the next composition would open the payment route
    // again.
    if (creatingPayment.value) route = "Ödeme" to "/tedarikci-odemeleri/olustur?supplierId=$id"
    route?.let { (title, path) -> ManagementScreen(title, path) { route = null; creatingPayment.value = false; refresh.value++ }; return }
    BackHandler(onBack = close)
    // The supplier's name is nested in the summary's "supplier" object, unlike the customer
    // screen, which reads it from a separate card.
    val name = summary.value?.getAsJsonObject("supplier")?.text("name").orEmpty()
    Scaffold(topBar = { PremiumTopBar(name.ifBlank { "Tedarikçi" }, close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = SupplierDetailLazyContent(
                loading, error, refresh, summary, permissions,
                { supplierId, receipt -> route = (if (receipt) "Tedarikçi makbuzu" else "Alış faturası") to (if (receipt) "/alis-iadeleri/olustur?supplierId=$supplierId" else "/alis-faturalari/olustur?supplierId=$supplierId") },
                id, creatingPayment, voucherHistory, voucher, context,
                { path, documentId -> route = "Belge" to "/$path/$documentId" },
                { route = "Tedarikçi ödemeleri" to "/tedarikci-odemeleri?supplierId=$id" },
            ),
        )
    }
    // The voucher dialogs behave as on the customer screen, with the supplier voucher type.
    if (voucher.value) AccountVoucherDialog(VOUCHER_SUPPLIER, id, null, { voucher.value = false }) { voucher.value = false; refresh.value++ }
    if (voucherHistory.value) AccountVoucherHistoryDialog(VOUCHER_SUPPLIER, id, { voucherHistory.value = false }) { refresh.value++ }
}

/** The statement's totals: what the party owes, what it paid and the balance. */
@Composable
internal fun statementSummary(data: JsonObject, customer: Boolean) {
    // Missing totals are shown as zero, because each blank text is replaced by "0" before money
    // formats it in TRY.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MiniMetric("Borç", money(data.text("totalDebit").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
        MiniMetric("Alacak", money(data.text("totalCredit").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
        // The same balance field is labelled "Bakiye" for a customer and "Borcumuz" for a
        // supplier.
        MiniMetric(if (customer) "Bakiye" else "Borcumuz", money(data.text("balance").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
    }
}

@Composable
internal fun movementsTitle() = Text("Hareketler", style = MaterialTheme.typography.titleMedium)

@Composable
internal fun noMovementsNote() = Text("Bu aralıkta hareket yok.", color = Muted)

/** One statement line: date and document, the amount on its side and the running balance. */
@Composable
internal fun MovementCardContent(customer: Boolean, movement: JsonObject) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Blank parts are dropped before joining, so a line with a date but no number shows only
        // the date, with no trailing separator.
        Text(listOf(movement.text("documentDate"), movement.text("documentNumber")).filter { it.isNotBlank() }.joinToString(" · "), fontWeight = FontWeight.SemiBold)
        if (movement.text("description").isNotBlank()) Text(movement.text("description"), color = Muted)
        val debit = movement.text("debit").ifBlank { "0" }
        val credit = movement.text("credit").ifBlank { "0" }
        Text("Borç ${money(debit, "TRY")} · Alacak ${money(credit, "TRY")}")
        // The running balance is drawn in Teal for customers and in Ink for suppliers.
        Text("Bakiye ${money(movement.text("balance").ifBlank { "0" }, "TRY")}", color = if (customer) Teal else Ink)
    }
}

/**
 * The statement screen loads the party list for the chosen kind, then the statement of the
 * selected party. It can print the statement or share a server-made link to it.
 */
@Composable
fun AccountStatementScreen(title: String, customer: Boolean, close: () -> Unit, partyId: Long?, dateFrom: String?, dateTo: String?) {
    val context = LocalContext.current
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // The default period runs from the first of the current month to today, by the device's
    // default zone. On the 17th, for example, from is the 1st and to is the 17th.
    val today = java.time.LocalDate.now()
    // A null partyId becomes 0, which the statement effect treats as nothing selected.
    val selected = remember { mutableStateOf(partyId ?: 0L) }
    val customers = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val statement = remember { mutableStateOf<JsonObject?>(null) }
    val parties = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val from = remember { mutableStateOf(dateFrom ?: today.withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(dateTo ?: today.toString()) }
    val printing = remember { mutableStateOf<BusinessPrintRoute?>(null) }
    val sharing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Customers are kept as JsonObjects with id, code and name, while suppliers are kept as
    // OptionItems, and the content builder receives both lists. Only the list for the current kind
    // is filled.
    LaunchedEffect(customer) {
        try {
            if (customer) customers.value = ApiProvider.api.customers().data.map { item ->
                JsonObject().apply { addProperty("id", item.id); addProperty("code", item.code); addProperty("name", item.name) }
            } else parties.value = ApiProvider.api.suppliers().data.map { OptionItem(it.id, it.name) }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, if (customer) "Müşteriler yüklenemedi." else "Tedarikçiler yüklenemedi.")
        }
    }
    LaunchedEffect(selected.value) {
        // Ids of zero or below return before any request, so no statement is loaded until a party
        // is chosen.
        val id = selected.value.takeIf { it > 0 } ?: return@LaunchedEffect
        error.value = null
        try {
            val loaded = if (customer) ApiProvider.api.customerAccount(id) else ApiProvider.api.supplierAccount(id)
            // The extra check against the current selection drops a slow response for a party the
            // user has already switched away from. The older statement stays on screen until the
            // new one arrives.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL && selected.value == id) statement.value = loaded
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Hesap dökümü yüklenemedi.")
        }
    }
    // The share link is made by the server for the chosen period and handed to the share sheet.
    LaunchedEffect(sharing.value) {
        // The effect also runs when the flag goes back to false, including the reset below, and
        // then returns at once.
        if (!sharing.value) return@LaunchedEffect
        try {
            val link = ApiProvider.api.customerAccountShareLink(selected.value, from.value, to.value)
            // The shared text is whichever of the response's message, url or link fields firstText
            // picks; the chooser wraps it as plain text.
            val text = link.firstText("message", "url", "link")
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Hesap dökümünü paylaş"))
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Paylaşım linki oluşturulamadı.")
        } finally {
            // Resetting the flag in finally, after success or failure, lets the next share press
            // set it to true again and restart the effect.
            sharing.value = false
        }
    }
    // While a print route is set, the print screen replaces the statement, and closing it clears
    // the route.
    printing.value?.let { route -> NativeBusinessPrintScreen(route) { printing.value = null }; return }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(title, close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = AccountStatementListContent(true, customer, selected, customers, statement, parties, from, to, printing, sharing, error),
        )
    }
}
