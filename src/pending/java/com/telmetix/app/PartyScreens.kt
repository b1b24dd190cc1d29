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

// Customer and supplier records, their forms, and the small pieces their lists and records share.

@Composable
internal fun MiniMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Card(modifier) {
        Column(Modifier.padding(10.dp)) {
            Text(label, style = MaterialTheme.typography.labelSmall)
            Text(value, fontWeight = FontWeight.Bold)
        }
    }
}

/** Call, write or find the party; a button shows only for a value that is filled in. */
@Composable
internal fun ContactActions(context: Context, phone: String, email: String, address: String) {
    fun open(intent: Intent) = runCatching { context.startActivity(intent) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (phone.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()))) }) { Text("Ara") }
        if (email.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()))) }) { Text("E-posta") }
        if (address.isNotBlank()) KobiOutlinedButton({ open(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim())))) }) { Text("Harita") }
    }
}

/** Opens a supplier's purchase invoice. */
internal class SupplierDocumentClick13(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("alis-faturalari", row.text("id"))
}

/** Opens a supplier's purchase return. */
internal class SupplierDocumentClick17(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("alis-iadeleri", row.text("id"))
}

/** A payment made to the supplier; a tap opens the payments list. */
internal class SupplierPaymentItem8(private val items: List<Any?>, private val openPayments: () -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val payment = items[index] as JsonObject
        HistoryRow(payment.text("number"), payment.text("date"), money(payment.text("amount"), payment.text("currencyCode")), openPayments)
    }
}

@Composable
internal fun RetryError(message: String, retry: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ErrorBanner(message)
        KobiTextButton(retry) { Text("Tekrar dene") }
    }
}

@Composable
internal fun ShortcutCard(title: String, subtitle: String?, trailing: String, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                if (!subtitle.isNullOrBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Muted)
            }
            Text(trailing, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun BalancePartyCreate(customer: Boolean, close: () -> Unit, created: (Long) -> Unit) {
    if (customer) CustomerForm(null, close, created) else SupplierForm(null, close, created)
}

/** The route a customer or supplier record opens for a document kind. */
private fun documentPath(kind: DocumentKind): String = when (kind) {
    DocumentKind.Order -> "satis-siparisleri"
    DocumentKind.Delivery -> "satis-irsaliyeleri"
    DocumentKind.SalesInvoice -> "satis-faturalari"
    DocumentKind.SalesReturn -> "satis-iadeleri"
    DocumentKind.PurchaseInvoice -> "alis-faturalari"
    DocumentKind.Collection -> "tahsilatlar"
}

@Composable
fun ReportCustomerDestination(id: Long, close: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val permissions = ApiProvider.currentPermissions
    val summary = remember(id) { mutableStateOf<JsonObject?>(null) }
    val card = remember(id) { mutableStateOf<JsonObject?>(null) }
    val loading = remember(id) { mutableStateOf(true) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val refresh = remember(id) { mutableStateOf(0) }
    val voucherHistory = remember(id) { mutableStateOf(false) }
    val voucher = remember(id) { mutableStateOf(false) }
    val serviceDraft = remember(id) { mutableStateOf<Pair<Long, Int>?>(null) }
    val assetsError = remember(id) { mutableStateOf<String?>(null) }
    val assets = remember(id) { mutableStateOf<List<JsonObject>>(emptyList()) }
    val assetRoute = remember(id) { mutableStateOf<ServiceAssetRoute?>(null) }
    val assetToRemove = remember(id) { mutableStateOf<JsonObject?>(null) }
    val assetBusy = remember(id) { mutableStateOf(false) }
    val assetRevision = remember(id) { mutableStateOf(0) }
    var route by remember(id) { mutableStateOf<Pair<String, String>?>(null) }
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
    route?.let { (title, path) -> ManagementScreen(title, path) { route = null; refresh.value++ }; return }
    assetRoute.value?.let { ServiceAssetsScreen({ assetRoute.value = null; assetRevision.value++ }, it); return }
    BackHandler(onBack = close)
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
}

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
    if (creatingPayment.value) route = "Ödeme" to "/tedarikci-odemeleri/olustur?supplierId=$id"
    route?.let { (title, path) -> ManagementScreen(title, path) { route = null; creatingPayment.value = false; refresh.value++ }; return }
    BackHandler(onBack = close)
    val name = summary.value?.getAsJsonObject("supplier")?.text("name").orEmpty()
    Scaffold(topBar = { PremiumTopBar(name.ifBlank { "Tedarikçi" }, close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = SupplierDetailLazyContent(
                loading, error, refresh, summary, permissions,
                { supplierId, receipt -> route = (if (receipt) "Tedarikçi makbuzu" else "Alış faturası") to (if (receipt) "/tedarikci-makbuzlari/olustur?supplierId=$supplierId" else "/alis-faturalari/olustur?supplierId=$supplierId") },
                id, creatingPayment, voucherHistory, voucher, context,
                { path, documentId -> route = "Belge" to "/$path/$documentId" },
                { route = "Tedarikçi ödemeleri" to "/tedarikci-odemeleri?supplierId=$id" },
            ),
        )
    }
}

/** The fields both party forms send; the customer form adds its own on top. */
private class PartyFields(source: JsonObject?, nextCode: String) {
    var code by mutableStateOf(source?.text("code") ?: nextCode)
    var name by mutableStateOf(source?.text("name").orEmpty())
    var typeId by mutableStateOf(source?.long("typeId") ?: 0L)
    var categoryId by mutableStateOf(source?.long("categoryId") ?: 0L)
    var phone by mutableStateOf(source?.text("phone").orEmpty())
    var email by mutableStateOf(source?.text("email").orEmpty())
    var address by mutableStateOf(source?.text("address").orEmpty())
    var taxId by mutableStateOf(source?.text("taxId").orEmpty())
    var taxOffice by mutableStateOf(source?.text("taxOffice").orEmpty())
    var priceListId by mutableStateOf(source?.long("priceListId") ?: 0L)
    var isActive by mutableStateOf(source?.bool("isActive", true) ?: true)
    val rowVersion = source?.text("rowVersion").orEmpty()

    fun body(): Map<String, Any?> = mapOf(
        "code" to code.trim(), "name" to name.trim(), "typeId" to typeId.takeIf { it > 0 },
        "categoryId" to categoryId.takeIf { it > 0 }, "phone" to phone.trim(), "email" to email.trim(),
        "address" to address.trim(), "taxId" to taxId.trim(), "taxOffice" to taxOffice.trim(),
        "priceListId" to priceListId.takeIf { it > 0 }, "isActive" to isActive, "rowVersion" to rowVersion,
    )
}

@Composable
fun CustomerForm(id: Long?, close: () -> Unit, saved: (Long) -> Unit) =
    PartyForm(true, id, close, saved)

@Composable
fun SupplierForm(id: Long?, close: () -> Unit, saved: (Long) -> Unit) =
    PartyForm(false, id, close, saved)

@Composable
private fun PartyForm(customer: Boolean, id: Long?, close: () -> Unit, saved: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    var fields by remember(id) { mutableStateOf<PartyFields?>(null) }
    var types by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var categories by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var priceLists by remember(id) { mutableStateOf<List<OptionItem>>(emptyList()) }
    var error by remember(id) { mutableStateOf<String?>(null) }
    var saving by remember(id) { mutableStateOf(false) }
    var attempts by remember(id) { mutableStateOf(0) }
    // One key per form, so a retried save after a lost answer is not applied twice.
    val writeKey = remember(id) { UUID.randomUUID().toString() }
    val party = if (customer) "Müşteri" else "Tedarikçi"
    LaunchedEffect(id) {
        try {
            val source = id?.let { if (customer) ApiProvider.api.customer(it) else ApiProvider.api.supplier(it) }
            if (customer) {
                val options = ApiProvider.api.customerOptions()
                types = options.data.types; categories = options.data.categories
                priceLists = options.data.priceLists.map { OptionItem(it.id, it.name) }
                fields = PartyFields(source, options.nextCode)
            } else {
                val options = ApiProvider.api.supplierOptions()
                types = options.data.types; categories = options.data.categories
                fields = PartyFields(source, options.nextCode)
            }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "$party formu yüklenemedi.")
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (id == null) "Yeni $party" else "$party Düzenle", close) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            error?.let { ErrorBanner(it) }
            val form = fields ?: return@Column
            val missing = buildMap {
                if (form.name.isBlank()) put("name", "Firma Ünvanı gerekli.")
                if (form.code.isBlank()) put("code", "Kod gerekli.")
                if (types.isNotEmpty() && form.typeId <= 0) put("typeId", "Tip seçin.")
                if (form.phone.isNotBlank() && !validContactPhone(form.phone)) put("phone", "Geçerli bir telefon numarası girin.")
            }
            OutlinedTextField(form.code, { form.code = it }, Modifier.fillMaxWidth(), label = { Text("Kod") }, singleLine = true, enabled = id == null, isError = attempts > 0 && "code" in missing)
            OutlinedTextField(form.name, { form.name = it }, Modifier.fillMaxWidth(), label = { Text("Firma Ünvanı") }, singleLine = true, isError = attempts > 0 && "name" in missing)
            if (types.isNotEmpty()) OptionPicker("Tip *", types, form.typeId) { form.typeId = it }
            if (categories.isNotEmpty()) OptionPicker("Kategori", categories, form.categoryId) { form.categoryId = it }
            if (priceLists.isNotEmpty()) OptionPicker("Fiyat listesi", priceLists, form.priceListId) { form.priceListId = it }
            KobiContactPhoneField("Telefon", form.phone, { form.phone = it })
            OutlinedTextField(form.email, { form.email = it }, Modifier.fillMaxWidth(), label = { Text("E-posta") }, singleLine = true)
            OutlinedTextField(form.address, { form.address = it }, Modifier.fillMaxWidth(), label = { Text("Adres") }, minLines = 2)
            OutlinedTextField(form.taxId, { form.taxId = it }, Modifier.fillMaxWidth(), label = { Text("Vergi / T.C. No") }, singleLine = true)
            OutlinedTextField(form.taxOffice, { form.taxOffice = it }, Modifier.fillMaxWidth(), label = { Text("Vergi dairesi") }, singleLine = true)
            ToggleRow("Aktif", form.isActive) { form.isActive = it }
            if (attempts > 0) missing.values.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
            KobiButton(
                onClick = {
                    attempts++
                    if (missing.isNotEmpty() || saving) return@KobiButton
                    saving = true
                    error = null
                    scope.launch {
                        try {
                            val body = form.body()
                            val response = when {
                                customer && id == null -> ApiProvider.api.createCustomer(writeKey, body)
                                customer -> ApiProvider.api.updateCustomer(id!!, writeKey, body)
                                id == null -> ApiProvider.api.createSupplier(writeKey, body)
                                else -> ApiProvider.api.updateSupplier(id, writeKey, body)
                            }
                            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) saved(response.long("id").takeIf { it > 0 } ?: id ?: 0L)
                        } catch (cancel: CancellationException) {
                            throw cancel
                        } catch (failure: Exception) {
                            error = userMessage(failure, "$party kaydedilemedi.")
                        } finally {
                            saving = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving,
            ) { Text(if (saving) "Kaydediliyor…" else "Kaydet") }
        }
    }
}

/** The statement's totals: what the party owes, what it paid and the balance. */
@Composable
internal fun statementSummary(data: JsonObject, customer: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MiniMetric("Borç", money(data.text("totalDebit").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
        MiniMetric("Alacak", money(data.text("totalCredit").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
        MiniMetric(if (customer) "Bakiye" else "Borcumuz", money(data.text("balance").ifBlank { "0" }, "TRY"), Modifier.weight(1f))
    }
}

@Composable
internal fun lambda183() = Text("Hareketler", style = MaterialTheme.typography.titleMedium)

@Composable
internal fun lambda184() = Text("Bu aralıkta hareket yok.", color = Muted)

/** One statement line: date and document, the amount on its side and the running balance. */
@Composable
internal fun MovementCardContent(customer: Boolean, movement: JsonObject) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(listOf(movement.text("documentDate"), movement.text("documentNumber")).filter { it.isNotBlank() }.joinToString(" · "), fontWeight = FontWeight.SemiBold)
        if (movement.text("description").isNotBlank()) Text(movement.text("description"), color = Muted)
        val debit = movement.text("debit").ifBlank { "0" }
        val credit = movement.text("credit").ifBlank { "0" }
        Text("Borç ${money(debit, "TRY")} · Alacak ${money(credit, "TRY")}")
        Text("Bakiye ${money(movement.text("balance").ifBlank { "0" }, "TRY")}", color = if (customer) Teal else Ink)
    }
}

@Composable
fun AccountStatementScreen(title: String, customer: Boolean, close: () -> Unit, partyId: Long?, dateFrom: String?, dateTo: String?) {
    val context = LocalContext.current
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val today = java.time.LocalDate.now()
    val selected = remember { mutableStateOf(partyId ?: 0L) }
    val customers = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val statement = remember { mutableStateOf<JsonObject?>(null) }
    val parties = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val from = remember { mutableStateOf(dateFrom ?: today.withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(dateTo ?: today.toString()) }
    val printing = remember { mutableStateOf<BusinessPrintRoute?>(null) }
    val sharing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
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
        val id = selected.value.takeIf { it > 0 } ?: return@LaunchedEffect
        error.value = null
        try {
            val loaded = if (customer) ApiProvider.api.customerAccount(id) else ApiProvider.api.supplierAccount(id)
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL && selected.value == id) statement.value = loaded
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Hesap dökümü yüklenemedi.")
        }
    }
    // The share link is made by the server for the chosen period and handed to the share sheet.
    LaunchedEffect(sharing.value) {
        if (!sharing.value) return@LaunchedEffect
        try {
            val link = ApiProvider.api.customerAccountShareLink(selected.value, from.value, to.value)
            val text = link.firstText("message", "url", "link")
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Hesap dökümünü paylaş"))
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Paylaşım linki oluşturulamadı.")
        } finally {
            sharing.value = false
        }
    }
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
