/*
 * Shows the product or price-list list and moves into records and forms by swapping what is
 * composed, not by navigating. The list screen holds search and filter text, a status filter, and
 * hidden field choices stored in SharedPreferences for each kind. It also holds flags that replace
 * the whole screen with a form, label batch or selected record, and some returns bump a revision
 * counter that reloads the list. The detail screen loads one record, and for products also history
 * and social options, again whenever its revision counter changes. The product form validates
 * input, saves with a key fixed for the screen, and opens a newly created product's record.
 */
package com.telmetix.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// The product and price-list lists: search, filters, field choices and paging around the rows.

/** Field keys the options panel can hide; rate fields are shown by their own line, not as chips. */
internal val ALL_PRODUCT_FIELDS = listOf("identifiers", "price", "status", "rate")
/**
 * hiddenProductFieldValue has no case for these keys and returns null, so rates reach the screen
 * only through CatalogRateItem.
 */
internal val CATALOG_RATE_FIELDS = setOf("rate")

/** A product's name, or its code when the name is blank. */
internal fun JsonObject.productDisplayName(): String = text("name").ifBlank { text("code") }

/** The chip a shown field gives, as name and value; null when hidden or empty. */
internal fun hiddenProductFieldValue(item: JsonObject, field: String, hidden: Set<String>): Pair<String, String>? {
    // A hidden field gives null before its value is read.
    if (field in hidden) return null
    // identifiers and price give null when blank; status always gives a pair, with a missing
    // isActive counting as active; rate and unknown keys give null.
    return when (field) {
        "identifiers" -> item.text("code").takeIf { it.isNotBlank() }?.let { "Kod" to it }
        "price" -> item.text("salesPrice").takeIf { it.isNotBlank() }?.let { "Fiyat" to money(it, productPriceCurrency(item.text("currencyCode"))) }
        "status" -> "Durum" to if (item.bool("isActive", true)) "Aktif" else "Pasif"
        else -> null
    }
}

@Composable
internal fun EntityFilters(filter: EntityFilter, change: (EntityFilter) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is selected when its value equals the current filter, and a tap hands the new
        // value to change without toggling back.
        listOf(EntityFilter.All to "Tümü", EntityFilter.Active to "Aktif", EntityFilter.Inactive to "Pasif").forEach { (value, label) ->
            FilterChip(selected = filter == value, onClick = { change(value) }, label = { Text(label) })
        }
    }
}

/** A foreign-currency price shown in TRY at the loaded rate; nothing for TRY or without a rate. */
@Composable
internal fun CatalogRateItem(kind: CatalogKind, item: JsonObject, rates: MutableState<Map<String, BigDecimal>>, ratesLoading: MutableState<Boolean>) {
    // Only products carry a sales price to convert.
    if (kind != CatalogKind.Product) return
    val currency = productPriceCurrency(item.text("currencyCode"))
    // Nothing is drawn while rates are loading.
    if (currency == "TRY" || ratesLoading.value) return
    // A missing rate or an unparsable price hides the line. Example: salesPrice "10" with a rate
    // of 32.5 multiplies to 325.0, formatted as TRY.
    val rate = rates.value[currency] ?: return
    val price = item.text("salesPrice").toBigDecimalOrNull() ?: return
    Text("≈ ${money(price.multiply(rate), "TRY")}", color = dashboardMuted)
}

@Composable
internal fun CatalogListScreen(kind: CatalogKind, close: () -> Unit, search: InventorySearch? = null) {
    val context = LocalContext.current
    // One preferences file serves both kinds; displayKey keeps them apart as "hidden-Product" and
    // "hidden-PriceList".
    val preferences = remember { context.getSharedPreferences("catalog-list", Context.MODE_PRIVATE) }
    val displayKey = "hidden-${kind.name}"
    // Products opened with a search get server paging; the local load below is then skipped and
    // query matching is left to paging.
    val paging = if (kind == CatalogKind.Product && search != null) inventoryPage("products", search) else null
    val query = remember { mutableStateOf(search?.query.orEmpty()) }
    val nameFilter = remember { mutableStateOf("") }
    val codeFilter = remember { mutableStateOf("") }
    val identifierFilter = remember { mutableStateOf("") }
    val showOptions = remember { mutableStateOf(false) }
    val filter = remember { mutableStateOf(EntityFilter.All) }
    // A null set from getStringSet becomes an empty set; the stored value is read only at first
    // composition.
    val hiddenFields = remember { mutableStateOf(preferences.getStringSet(displayKey, emptySet()).orEmpty()) }
    val batchLabels = remember { mutableStateOf(false) }
    val generatingBarcodes = remember { mutableStateOf(false) }
    val creatingList = remember { mutableStateOf(false) }
    // Starts in the loading state only when the local fetch will run.
    val loading = remember { mutableStateOf(paging == null) }
    val error = remember { mutableStateOf<String?>(null) }
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val rates = remember { mutableStateOf<Map<String, BigDecimal>>(emptyMap()) }
    val ratesLoading = remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Long?>(null) }
    // Bumped when a product record, the new-list form or barcode generation closes, so the effect
    // below refetches the rows.
    var revision by remember { mutableStateOf(0) }
    // Keyed on kind and revision, so each bump refetches the whole list.
    LaunchedEffect(kind, revision) {
        if (paging != null) return@LaunchedEffect
        loading.value = true
        try {
            // The whole list is replaced; there is no merging with the earlier rows.
            rows.value = (if (kind == CatalogKind.Product) ApiProvider.api.products() else ApiProvider.api.priceLists()).data
            error.value = null
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so the effect can stop or restart cleanly.
            throw cancel
        } catch (failure: Exception) {
            // On failure rows keep their previous contents and only the error text changes.
            error.value = userMessage(failure, "Liste yüklenemedi.")
        } finally {
            // Runs on success and failure alike, so the spinner never stays on after a finished
            // attempt.
            loading.value = false
        }
    }
    // A selected id replaces the list. Closing clears it, and only a product bumps revision, so
    // returning from a price list does not reload.
    selected?.let { id ->
        if (kind == CatalogKind.Product) DashboardProductDestination(id, { selected = null; revision++ }) else NativePriceListRecord(id) { selected = null }
        return
    }
    // Cancelling only closes the new-list form; saving closes it and reloads the list.
    if (creatingList.value) { PriceListFormScreen(null, { creatingList.value = false }) { creatingList.value = false; revision++ }; return }
    // Label printing returns without a reload, while barcode generation (true) reloads the list on
    // return.
    if (batchLabels.value) { BatchProductLabelsScreen(false) { batchLabels.value = false }; return }
    if (generatingBarcodes.value) { BatchProductLabelsScreen(true) { generatingBarcodes.value = false; revision++ }; return }
    // With paging, the query is not matched again here, but the other text filters and the status
    // filter still narrow the page rows. A row without isActive counts as active, so "Pasif"
    // excludes it.
    val visible = (paging?.rows ?: rows.value).filter { row ->
        (paging != null || recordMatches(query.value, row.text("name"), row.text("code"), row.text("barcode"), row.text("manufacturerCode"))) &&
            recordMatches(nameFilter.value, row.text("name")) && recordMatches(codeFilter.value, row.text("code")) &&
            recordMatches(identifierFilter.value, row.text("barcode"), row.text("manufacturerCode")) &&
            when (filter.value) {
                EntityFilter.All -> true
                EntityFilter.Active -> row.bool("isActive", true)
                EntityFilter.Inactive -> !row.bool("isActive", true)
            }
    }
    // Back closes the screen only when the list is composed, since the swapped screens above
    // return before this line.
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (kind == CatalogKind.Product) "Ürünler" else "Fiyat listeleri", close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Only price lists get an in-list create button; the product create flow is not
            // offered from here.
            if (kind == CatalogKind.PriceList) item { androidx.compose.material3.TextButton({ creatingList.value = true }) { Text("Yeni fiyat listesi") } }
            // The builder returns a LazyListScope extension that is invoked at once on this list;
            // kind == Product is passed again as a separate flag.
            catalogListScreenContent(
                kind, paging, kind == CatalogKind.Product, visible, generatingBarcodes, query, nameFilter, codeFilter, identifierFilter,
                showOptions, filter, hiddenFields, preferences, displayKey, batchLabels, loading, error, { selected = it }, rates, ratesLoading,
            )(this)
        }
    }
}

/**
 * A product's record (id 0 or [edit] opens the product form instead); the list is the detail
 * fragment's, around the loaded record, its invoice history and social-image options.
 */
@Composable
fun DashboardProductDestination(productId: Long, close: () -> Unit, edit: Boolean = false) {
    // Id 0 means a new product: takeIf turns it into null, so the form creates; edit with a
    // positive id loads that product into the form.
    if (productId == 0L || edit) { ProductFormScreen(productId.takeIf { it > 0 }, close); return }
    CatalogDetailScreen(CatalogKind.Product, productId, close)
}

/** A price list's record: its versions and, when allowed, the price-change card. */
@Composable
fun NativePriceListRecord(id: Long, close: () -> Unit) = CatalogDetailScreen(CatalogKind.PriceList, id, close)

@Composable
internal fun CatalogDetailScreen(kind: CatalogKind, id: Long, close: () -> Unit) {
    // Permissions, session scope and base URL are read from ApiProvider on each composition and
    // passed down.
    val permissions = ApiProvider.currentPermissions
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Every state is keyed on id, so switching records resets it.
    val loading = remember(id) { mutableStateOf(true) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val data = remember(id) { mutableStateOf<JsonObject?>(null) }
    val matrixOpen = remember(id) { mutableStateOf(false) }
    val labels = remember(id) { mutableStateOf(false) }
    val creating = remember(id) { mutableStateOf(false) }
    // Reload counter for the whole record, not only barcodes: the matrix, the edit form and the
    // gallery bump it too.
    val barcodeRevision = remember(id) { androidx.compose.runtime.mutableIntStateOf(0) }
    val barcodeBusy = remember(id) { mutableStateOf(false) }
    val barcodeStatus = remember(id) { mutableStateOf<String?>(null) }
    val socialOptions = remember(id) { mutableStateOf<JsonObject?>(null) }
    val socialOpen = remember(id) { mutableStateOf(false) }
    val historyError = remember(id) { mutableStateOf<String?>(null) }
    val invoiceRows = remember(id) { mutableStateOf<List<JsonObject>>(emptyList()) }
    val embeddedInvoice = remember(id) { mutableStateOf<Pair<String, Boolean>?>(null) }
    var editing by remember(id) { mutableStateOf(false) }
    // The same permission gates the history load below and is passed to the content builder.
    val canViewHistory = "Sales.Invoices.View" in permissions
    // Reruns on id or revision; history and social options load through loadCatalogDetails only
    // after the record itself arrived, and historyError goes to that call.
    LaunchedEffect(id, barcodeRevision.intValue) {
        loading.value = true
        try {
            // data is overwritten only on success, so a failed reload keeps the earlier record
            // alongside the error.
            data.value = if (kind == CatalogKind.Product) ApiProvider.api.product(id) else ApiProvider.api.priceList(id)
            error.value = null
            if (kind == CatalogKind.Product) loadCatalogDetails(canViewHistory, "Social.Images.View" in permissions, invoiceRows, socialOptions, id, historyError)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            // A failure here stops the history and social loads for this attempt.
            error.value = userMessage(failure, "Kayıt yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // Each flag swaps the whole screen. Matrix and edit saves bump the revision so the record
    // reloads; label and create screens return without a reload.
    if (matrixOpen.value) { NativePriceMatrixScreen(id, { matrixOpen.value = false }) { barcodeRevision.intValue++ }; return }
    if (labels.value) { ProductLabelScreen(id, emptyList()) { labels.value = false }; return }
    if (creating.value) { ProductFormScreen(null) { creating.value = false }; return }
    if (editing) { ProductFormScreen(id) { editing = false; barcodeRevision.intValue++ }; return }
    BackHandler(onBack = close)
    // The record's name is the title once loaded; until then a generic title for the kind is used.
    Scaffold(topBar = { PremiumTopBar(data.value?.text("name") ?: if (kind == CatalogKind.Product) "Ürün" else "Fiyat listesi", close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The invoice-open callback passed here does nothing; a history tap still records
            // embeddedInvoice.
            CatalogDetailContentLambda(
                loading, error, data, kind, "Inventory.Products.Edit" in permissions, "Inventory.Products.ViewCost" in permissions, canViewHistory,
                matrixOpen, labels, { creating.value = true }, id, barcodeRevision, scope, barcodeBusy, barcodeStatus, identity, origin,
                socialOptions, socialOpen, historyError, invoiceRows, { _, _ -> }, embeddedInvoice,
            )(this)
            // The edit button and gallery appear only once a product record has loaded.
            if (kind == CatalogKind.Product && data.value != null) {
                if ("Inventory.Products.Edit" in permissions) item { androidx.compose.material3.TextButton({ editing = true }) { Text("Ürünü düzenle") } }
                // A gallery change bumps the revision, reloading the record and its stock.
                item { ProductGalleryPanel(id) { barcodeRevision.intValue++ } }
            }
        }
    }
    // "Görselleri aç" opens the product's social-media image sheet.
    if (socialOpen.value) SocialMediaImagesSheet(id) { socialOpen.value = false }
}

/** Creates a product (null [id]) or edits one; a saved new product opens its record. */
@Composable
fun ProductFormScreen(id: Long?, close: () -> Unit) {
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // One UUID for each id, reused on every save attempt from this form, so a retried request
    // carries the same key.
    val writeKey = remember(id) { java.util.UUID.randomUUID().toString() }
    // A new product needs no fetch, so its form shows at once; editing waits for the load.
    var loaded by remember(id) { mutableStateOf(id == null) }
    var name by remember(id) { mutableStateOf("") }
    var code by remember(id) { mutableStateOf("") }
    var barcode by remember(id) { mutableStateOf("") }
    // New products start with a VAT rate of "20".
    var vatRate by remember(id) { mutableStateOf("20") }
    val prices = remember(id) { mutableStateOf(mapOf("purchasePrice" to "", "wholesalePrice" to "", "retailPrice" to "")) }
    var rowVersion by remember(id) { mutableStateOf("") }
    var error by remember(id) { mutableStateOf<String?>(null) }
    var saving by remember(id) { mutableStateOf(false) }
    var savedId by remember(id) { mutableStateOf<Long?>(null) }
    LaunchedEffect(id) {
        if (id == null) return@LaunchedEffect
        try {
            val row = ApiProvider.api.product(id)
            // A missing vatRate falls back to "20", as for a new product.
            name = row.text("name"); code = row.text("code"); barcode = row.text("barcode"); vatRate = row.text("vatRate", "20")
            // Only the three price keys are refreshed, each from the field of the same name.
            prices.value = prices.value.mapValues { (key, _) -> row.text(key) }
            // The loaded rowVersion is sent back unchanged on save.
            rowVersion = row.text("rowVersion")
            loaded = true
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            // On failure loaded stays false, so only the error banner shows.
            error = userMessage(failure, "Ürün yüklenemedi.")
        }
    }
    // After creating, the screen becomes the new product's record; close still returns to whoever
    // opened the form.
    savedId?.let { DashboardProductDestination(it, close); return }
    BackHandler(onBack = close)
    val labels = mapOf("purchasePrice" to "Alış fiyatı", "wholesalePrice" to "Toptan fiyatı", "retailPrice" to "Perakende fiyatı")
    Scaffold(topBar = { PremiumTopBar(if (id == null) "Ürün Ekle" else "Ürünü düzenle", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { message -> item { ErrorBanner(message) } }
            // Returning from the builder leaves only the banner item until the product loads.
            if (!loaded) return@LazyColumn
            item { androidx.compose.material3.OutlinedTextField(name, { name = it }, Modifier.padding(0.dp), label = { Text("Ürün adı") }, singleLine = true) }
            item { androidx.compose.material3.OutlinedTextField(code, { code = it }, label = { Text("Ürün kodu") }, singleLine = true) }
            item { androidx.compose.material3.OutlinedTextField(barcode, { barcode = it }, label = { Text("Barkod") }, singleLine = true) }
            item { androidx.compose.material3.OutlinedTextField(vatRate, { vatRate = it }, label = { Text("KDV oranı") }, singleLine = true) }
            labels.forEach { (key, label) ->
                item { androidx.compose.material3.OutlinedTextField(prices.value[key].orEmpty(), { prices.value = prices.value + (key to it) }, label = { Text(label) }, singleLine = true) }
            }
            item {
                // Blank prices count as zero and commas become decimal points: "12,50" parses to
                // 12.50, "abc" to null.
                com.telmetix.design.KobiButton(
                    onClick = {
                        val parsed = prices.value.mapValues { (_, text) -> if (text.isBlank()) BigDecimal.ZERO else text.trim().replace(',', '.').toBigDecimalOrNull() }
                        error = when {
                            name.isBlank() -> "Ürün adı gerekli."
                            // Null means unparsable; negative amounts are rejected too.
                            parsed.values.any { it == null || it.signum() < 0 } -> "Fiyat alanlarını kontrol edin."
                            // A new product needs at least one non-zero price, but an edit may
                            // keep all three at zero; the !! holds because the previous case
                            // already rejected nulls.
                            id == null && parsed.values.all { it!!.signum() == 0 } -> "En az bir fiyat listesine fiyat girin."
                            // VAT must be a whole number from 0 to 100: "18" passes, while "18.5"
                            // and "120" fail.
                            vatRate.trim().toIntOrNull()?.takeIf { it in 0..100 } == null -> "KDV oranını kontrol edin."
                            else -> null
                        }
                        if (error != null || saving) return@KobiButton
                        saving = true
                        scope.launch {
                            try {
                                // parsed is appended, so the three prices go as BigDecimal beside
                                // the trimmed text fields; rowVersion is empty for a new product.
                                val body = mapOf("name" to name.trim(), "code" to code.trim(), "barcode" to barcode.trim(), "vatRate" to vatRate.trim().toInt(), "rowVersion" to rowVersion) + parsed
                                val response = if (id == null) ApiProvider.api.createProduct(writeKey, body) else ApiProvider.api.updateProduct(id, writeKey, body)
                                // Creating switches to the new record through savedId; updating
                                // just closes.
                                if (id == null) savedId = response.long("id") else close()
                            } catch (cancel: CancellationException) {
                                throw cancel
                            } catch (failure: Exception) {
                                error = userMessage(failure, "Ürün kaydedilemedi.")
                            } finally {
                                // Cleared on success and on failure, so the button is enabled
                                // again after any attempt.
                                saving = false
                            }
                        }
                    },
                    enabled = !saving,
                ) { Text(if (saving) "Kaydediliyor…" else "Kaydet") }
            }
        }
    }
}
