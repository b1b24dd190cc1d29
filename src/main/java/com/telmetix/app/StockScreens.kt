/*
 * Compose screens for warehouses and stock: a warehouse list, a warehouse create/edit form, a
 * per-warehouse stock list, a stock screen across products with movements, and a multi-line stock
 * correction dialog. The screens keep their state in remembered MutableState values and load
 * through ApiProvider.api inside LaunchedEffect. A failure becomes a user message, while
 * cancellation is rethrown. Writes do not run in click handlers: a button sets a saving flag, and
 * a LaunchedEffect keyed on that flag sends the request and clears the flag in finally. Reloads
 * follow from bumping a revision counter when a sub-screen or dialog returns.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OptionItem
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException

// Warehouses, their stock list and form, and the stock correction dialog.

/** Stored warehouse type and its label, in the order the form offers them. */
internal val WarehouseTypes = listOf(1 to "Merkez depo", 2 to "Mağaza deposu", 3 to "Araç deposu", 4 to "Sanal depo", 5 to "Fire deposu")

/** Stock conditions a balance is kept under, keyed as the server stores them. */
private val stockConditions = listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")

/**
 * True when the permission set holds the warehouse edit permission; it gates the create button and
 * the edit button.
 */
internal val Set<String>.warehousesUpdate: Boolean get() = contains("Inventory.Warehouses.Edit")
/**
 * True when the set holds the stock adjust permission; it gates the per-warehouse correction
 * button.
 */
internal val Set<String>.productStock: Boolean get() = contains("Inventory.Stock.Adjust")

/**
 * The key's value as text, or null when the key is missing, the value is not a primitive, or the
 * text is blank.
 */
internal fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
internal fun JsonObject.name(fallback: String = ""): String = string("name") ?: fallback
/**
 * Normalises numeric text: "12.500" gives "12.5" and "100.00" gives "100", while non-numeric text
 * gives null.
 */
internal fun JsonObject.quantity(key: String): String? = string(key)?.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString()
internal val com.google.gson.JsonElement.obj: JsonObject get() = asJsonObject
/**
 * Only numeric primitives give a value, so a string primitive such as "5" gives null.
 */
internal fun JsonObject.number(key: String): Double? = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
/**
 * Null, or a value whose text is blank, shows as a dash.
 */
internal fun Any?.orDash(): String = this?.toString()?.takeIf { it.isNotBlank() } ?: "—"

@Composable
internal fun BackNavigationIcon(back: () -> Unit) {
    IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") }
}

@Composable
internal fun CenteredProgressCard() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The load error of a record, if any, under the record's name. */
@Composable
internal fun StatusARGB(error: String?, notice: String?, title: String) {
    // The error is prefixed with the title, so title "Depo" and error "x" show as "Depo: x". The
    // notice shows as given.
    error?.let { ErrorBanner("$title: $it") }
    notice?.let { NoticeBanner(it) }
}

/**
 * The stock held in the warehouse that [path] names ("/depolar/{id}/stok"), searchable and filtered
 * by condition; a row opens its product when the user may view products.
 */
@Composable
internal fun ControlledRecordList(title: String, path: String, filter: RecordListFilterState, condition: List<String>, permissions: Set<String>, onOpenProduct: (Long) -> Unit) {
    // Only a path of the form /depolar/{digits}/stok is accepted: "/depolar/42/stok" gives 42, and
    // any other path renders nothing.
    val id = Regex("^/depolar/([0-9]+)/stok$").matchEntire(path)?.groupValues?.get(1)?.toLongOrNull() ?: return
    // Keyed on path, so opening another warehouse starts from null (loading) instead of showing
    // the previous list.
    var rows by remember(path) { mutableStateOf<List<JsonObject>?>(null) }
    var error by remember(path) { mutableStateOf<String?>(null) }
    LaunchedEffect(path) {
        try {
            // A missing inventory object or items list becomes an empty list, so the empty message
            // shows rather than the spinner.
            rows = ApiProvider.api.warehouseInventory(id).getAsJsonObject("inventory")?.sRows("items").orEmpty()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Stok listesi yüklenemedi.")
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        RecordListFilter(filter, "Ürün adı, kod veya barkod", condition)
        error?.let { ErrorBanner(it) }
        // Until rows arrive the column ends here. With no error the progress card shows; after an
        // error only the banner remains.
        val loaded = rows ?: return@Column if (error == null) CenteredProgressCard() else Unit
        // Selection 0 lets every condition through. Rows with zero or negative quantity are always
        // hidden, and the query must match the name, code or barcode.
        val shown = loaded.filter { row ->
            (filter.selection == 0 || row.sId("condition") == filter.selection.toLong()) &&
                row.sDecimal("quantity").signum() > 0 &&
                recordMatches(filter.query, row.sText("name"), row.sText("code"), row.sText("barcode"))
        }
        if (shown.isEmpty()) Text("Kayıt bulunamadı.", color = Muted)
        shown.forEach { row ->
            Row(
                Modifier.fillMaxWidth().clickable(enabled = "Inventory.Products.View" in permissions) { onOpenProduct(row.sId("productId")) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(row.sText("name"), fontWeight = FontWeight.SemiBold)
                    // The row's condition number is used as an index into the caller's condition
                    // list. An out-of-range value adds nothing, and blank parts are dropped before
                    // joining.
                    Text(listOf(row.sText("code"), condition.getOrNull(row.sId("condition").toInt()).orEmpty()).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)
                }
                // Quantity without trailing zeros, so 3.000 shows as 3.
                Text(row.sDecimal("quantity").stripTrailingZeros().toPlainString(), fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
fun WarehouseFormScreen(id: Long?, permissions: Set<String>, close: () -> Unit, saved: () -> Unit) {
    // Scope and base URL as they stood at composition. The save calls saved only if both are still
    // the same when the write returns.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // A new warehouse has nothing to load, so loading starts true only for an existing id.
    val loading = remember(id) { mutableStateOf(id != null) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val owned = remember(id) { mutableStateOf(true) }
    val canShare = remember(id) { mutableStateOf(false) }
    val code = remember(id) { mutableStateOf("") }
    val name = remember(id) { mutableStateOf("") }
    val type = remember(id) { mutableStateOf(1) }
    val stock = remember(id) { mutableStateOf(true) }
    val purchase = remember(id) { mutableStateOf(true) }
    val defaultSales = remember(id) { mutableStateOf(false) }
    val active = remember(id) { mutableStateOf(true) }
    val defaultReturn = remember(id) { mutableStateOf(false) }
    val webOrder = remember(id) { mutableStateOf(false) }
    val shared = remember(id) { mutableStateOf(false) }
    val saving = remember(id) { mutableStateOf(false) }
    // Made once per id and sent with every save attempt of this form, including a retry after an
    // error.
    val writeKey = remember(id) { UUID.randomUUID().toString() }
    // The loaded rowVersion is sent back on save; a new warehouse sends an empty value.
    var rowVersion by remember(id) { mutableStateOf("") }
    LaunchedEffect(id) {
        if (id == null) return@LaunchedEffect
        try {
            // Accepts the record either wrapped in a warehouse object or as the response itself.
            val record = ApiProvider.api.warehouse(id).let { it.getAsJsonObject("warehouse") ?: it }
            owned.value = record.bool("isOwned", true)
            canShare.value = record.bool("canShare", false)
            code.value = record.text("code"); name.value = record.text("name")
            // The stored type is parsed as a number: "3" gives 3, while "0", blank or non-numeric
            // text falls back to 1.
            type.value = record.text("type").toIntOrNull()?.takeIf { it > 0 } ?: 1
            stock.value = record.bool("tracksStock", true); purchase.value = record.bool("acceptsPurchases", true)
            defaultSales.value = record.bool("isDefaultSales", false); active.value = record.bool("isActive", true)
            defaultReturn.value = record.bool("isDefaultReturn", false); webOrder.value = record.bool("isWebOrder", false)
            shared.value = record.bool("isShared", false); rowVersion = record.text("rowVersion")
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Depo yüklenemedi.")
        } finally {
            // Runs after a failure too, so the form does not stay in the loading state.
            loading.value = false
        }
    }
    // The form's save button only raises saving; the write runs here.
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        // An earlier error is cleared before the new attempt.
        error.value = null
        try {
            // Code and name are trimmed. isDefaultReturn is sent true only when its switch is on
            // and the warehouse tracks stock, accepts purchases, is active and is not type 5 (Fire
            // deposu). isShared needs both canShare from the loaded record and the switch.
            val body = mapOf(
                "code" to code.value.trim(), "name" to name.value.trim(), "type" to type.value, "tracksStock" to stock.value,
                "acceptsPurchases" to purchase.value, "isDefaultSales" to defaultSales.value, "isActive" to active.value,
                "isDefaultReturn" to (defaultReturn.value && stock.value && purchase.value && active.value && type.value != 5),
                "isWebOrder" to webOrder.value, "isShared" to (canShare.value && shared.value), "rowVersion" to rowVersion,
            )
            // A null id creates a warehouse; any other id updates that warehouse with the same
            // body.
            if (id == null) ApiProvider.api.createWarehouse(writeKey, body) else ApiProvider.api.updateWarehouse(id, writeKey, body)
            // If the scope or base URL changed during the write, saved is not called and the form
            // stays open.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) saved()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Depo kaydedilemedi.")
        } finally {
            // Clearing the flag re-enables saving whether the write succeeded or failed.
            saving.value = false
        }
    }
    // The title follows the mode. WarehouseFormListContent builds the rows from the shared state
    // objects.
    Scaffold(topBar = { PremiumTopBar(if (id == null) "Yeni depo" else "Depo düzenle", close) }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = WarehouseFormListContent(id, canShare.value, loading, error, owned, code, name, type, stock, purchase, defaultSales, active, defaultReturn, webOrder, shared, saving),
        )
    }
}

@Composable
internal fun stockAdjustmentDialogHeader() {
    Text("Stok düzeltme", color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

@Composable
internal fun stockAdjustmentDialogLoading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = dashboardHighlight) }
}

@Composable
internal fun stockAdjustmentDialogProductsHeader() {
    Text("Ürün · Mevcut · Yeni miktar", color = dashboardMuted, style = MaterialTheme.typography.labelMedium)
}

@Composable
internal fun WarehouseField(warehouses: MutableState<List<OptionItem>>, warehouseId: MutableState<Long>) {
    // Picking a warehouse writes its id into the dialog's shared warehouseId.
    OptionPicker("Depo", warehouses.value, warehouseId.value) { warehouseId.value = it }
}

@Composable
internal fun ConditionField(condition: MutableState<Int>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per entry of stockConditions; a tap stores that condition's number (1 to 3) as
        // the selection.
        stockConditions.forEach { (key, label) ->
            FilterChip(selected = condition.value == key, onClick = { condition.value = key }, label = { Text(label) })
        }
    }
}

@Composable
internal fun StockAdjustmentActions(close: () -> Unit, saving: MutableState<Boolean>, warehouseId: MutableState<Long>, reason: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        KobiOutlinedButton(close, Modifier.weight(1f), enabled = !saving.value) { Text("Vazgeç") }
        // Saving can start only with a chosen warehouse (id above 0) and a non-blank reason. The
        // button only raises the flag, and the dialog's effect sends the request.
        KobiButton({ saving.value = true }, Modifier.weight(1f), enabled = !saving.value && warehouseId.value > 0 && reason.value.isNotBlank()) {
            Text(if (saving.value) "Kaydediliyor…" else "Kaydet")
        }
    }
}

/** The quantity the product holds now in the chosen warehouse and condition; null when none. */
internal fun stockAdjustmentDialogCurrent(balances: MutableState<List<JsonObject>>, warehouseId: MutableState<Long>, condition: MutableState<Int>, productId: Long): BigDecimal? =
    balances.value.firstOrNull { it.sId("productId") == productId && it.sId("warehouseId") == warehouseId.value && it.sId("condition") == condition.value.toLong() }?.sDecimal("quantity")

/**
 * A missing balance shows as "0", and 2.50 shows as "2.5".
 */
internal fun stockAdjustmentDialogDisplay(quantity: BigDecimal?): String = quantity?.stripTrailingZeros()?.toPlainString() ?: "0"

@Composable
fun StockAdjustmentDialog(onDismiss: () -> Unit, warehouseID: Long?, onChanged: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val warehouses = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    // A warehouse given by the caller is preselected; 0 means none is chosen, which keeps Kaydet
    // disabled.
    val warehouseId = remember { mutableStateOf(warehouseID ?: 0L) }
    // Starts at condition 1, the first entry of stockConditions.
    val condition = remember { mutableStateOf(1) }
    val products = remember { mutableStateOf<List<OptionItem>>(emptyList()) }
    val balances = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // Typed new quantities keyed by product id, kept as raw text until the save.
    val quantities = remember { mutableStateOf<Map<Long, String>>(emptyMap()) }
    val reason = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // One key per dialog opening, reused if a failed save is retried.
    val writeKey = remember { UUID.randomUUID().toString() }
    LaunchedEffect(Unit) {
        try {
            // One request fills the warehouse and product pickers and the balances that
            // stockAdjustmentDialogCurrent reads.
            val options = ApiProvider.api.stockAdjustmentOptions()
            warehouses.value = options.sRows("warehouses").map { OptionItem(it.sId("id"), it.sText("name")) }
            products.value = options.sRows("products").map { OptionItem(it.sId("id"), it.sText("name")) }
            balances.value = options.sRows("balances")
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Stok düzeltme seçenekleri yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    LaunchedEffect(saving.value) {
        if (!saving.value) return@LaunchedEffect
        // Each typed quantity is trimmed and its comma becomes a decimal point, so "12,5" sends
        // 12.5. Blank or unparsable entries are dropped rather than sent.
        val lines = quantities.value.mapNotNull { (productId, text) ->
            text.trim().replace(',', '.').toBigDecimalOrNull()?.let { mapOf("productId" to productId, "quantity" to it) }
        }
        // With no usable line nothing is sent: the message shows and the flag drops, so the user
        // can correct the entries and save again.
        if (lines.isEmpty()) {
            error.value = "En az bir ürün için yeni miktar girin."
            saving.value = false
            return@LaunchedEffect
        }
        error.value = null
        try {
            // The body carries the warehouse, condition, trimmed reason and the lines list of
            // productId/quantity maps.
            ApiProvider.api.adjustStock(writeKey, mapOf("warehouseId" to warehouseId.value, "condition" to condition.value, "reason" to reason.value.trim(), "lines" to lines))
            // Runs only after a successful write; StockScreen uses it to close the dialog and
            // reload.
            onChanged()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Stok düzeltilemedi.")
        } finally {
            saving.value = false
        }
    }
    // A back press or outside tap is ignored while a save runs. The card is not held to the
    // platform's default dialog width.
    Dialog(onDismissRequest = { if (!saving.value) onDismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(Modifier.fillMaxWidth().padding(12.dp), colors = CardDefaults.cardColors(containerColor = dashboardPanel)) {
            // StockAdjustmentDialog4Lambda1 builds the body from the same state objects, and it is
            // invoked here.
            StockAdjustmentDialog4Lambda1(onDismiss, error, loading, warehouses, warehouseId, condition, products, balances, quantities, reason, saving)()
        }
    }
}

/**
 * Clears the warehouse filter, which StockScreen treats as all warehouses.
 */
internal class WarehouseAllClick(private val warehouse: MutableState<String>) : () -> Unit {
    override fun invoke() { warehouse.value = "" }
}

/**
 * Sets the warehouse filter to this name; StockScreen compares warehouses by name, not by id.
 */
internal class WarehouseSelectClick(private val name: String, private val warehouse: MutableState<String>) : () -> Unit {
    override fun invoke() { warehouse.value = name }
}

internal fun WarehouseAllLabel(): @Composable () -> Unit = { Text("Tüm depolar") }

internal fun WarehouseChipText(name: String): @Composable () -> Unit = { Text(name) }

@Composable
internal fun StockEmptyState(query: MutableState<String>) {
    // The empty text depends on whether a search is active.
    Text(if (query.value.isBlank()) "Stok kaydı yok." else "Aramaya uygun stok bulunamadı.", Modifier.padding(vertical = 16.dp), color = dashboardMuted)
}

@Composable
internal fun StockMovementsEmpty() {
    Text("Stok hareketi yok.", Modifier.padding(vertical = 16.dp), color = dashboardMuted)
}

/**
 * Lazy list key: product id 12 gives "p-12". With no positive id it falls back to the code, so id
 * 0 and code "A1" give "p-A1".
 */
internal fun productKey(row: JsonObject): Any = "p-" + row.sId("productId").takeIf { it > 0 }?.toString().orEmpty().ifEmpty { row.sText("code") }

/**
 * Movement key joins the id and document date text, as "m-5-" followed by the date.
 */
internal val movementKey: (JsonObject) -> Any = { row -> "m-" + row.sId("id") + "-" + row.sText("documentDate") }

internal class ProductClickAction(private val row: JsonObject, private val product: MutableState<Long?>) : () -> Unit {
    override fun invoke() { product.value = row.sId("productId") }
}

/** A product's stock: its totals by condition and one line per warehouse that opens it. */
@Composable
internal fun ProductDepotContent(row: JsonObject, depot: MutableState<Long?>) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(row.sText("name"), color = Color.White, fontWeight = FontWeight.Bold)
        Text(listOf(row.sText("code"), row.sText("barcode")).filter { it.isNotBlank() }.joinToString(" · "), color = dashboardMuted)
        // Three totals by condition, each formatted by stockAmount.
        Text("Kullanılabilir ${stockAmount(row, "availableQuantity")} / Hasarlı ${stockAmount(row, "damagedQuantity")} / Diğer ${stockAmount(row, "otherQuantity")}", color = dashboardHighlight)
        row.sRows("warehouses").forEach { warehouse ->
            Row(Modifier.fillMaxWidth().clickable { depot.value = warehouse.sId("warehouseId") }.padding(vertical = 2.dp)) {
                Text(warehouse.sText("warehouseName"), Modifier.weight(1f), color = Color.White)
                Text(stockAmount(warehouse, "quantity"), color = Color.White)
            }
        }
    }
}

/** One stock movement: date, document, warehouse and the signed quantity. */
@Composable
internal fun MovementContent(row: JsonObject) {
    Column(Modifier.padding(12.dp)) {
        Text(row.sText("productName"), color = Color.White, fontWeight = FontWeight.Bold)
        Text(listOf(row.sText("date"), row.sText("documentNumber"), row.sText("warehouseName")).filter { it.isNotBlank() }.joinToString(" · "), color = dashboardMuted)
        // Negative quantities show in the error colour, all others in the highlight colour.
        Text(stockAmount(row, "quantity"), color = if (row.sDecimal("quantity").signum() < 0) MaterialTheme.colorScheme.error else dashboardHighlight)
    }
}

/**
 * Decimal without trailing zeros in plain notation, so 100.00 shows as 100 rather than 1E+2.
 */
private fun stockAmount(row: JsonObject, key: String): String = row.sDecimal(key).stripTrailingZeros().toPlainString()

/**
 * Stock balances, searchable by name, code or barcode and filtered by warehouse and condition; with
 * [search] the server pages the list, else every balance is loaded and filtered here. Movements
 * replace the list when the user may view them and asks for them.
 */
@Composable
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
fun StockScreen(close: () -> Unit, canViewMovements: Boolean, canAdjust: Boolean, search: InventorySearch? = null) {
    // Scope and base URL as they stood at composition. They key the full load and decide whether
    // its result is applied.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // With a search, the paged source supplies the rows and the full-load effect is skipped.
    val paging = search?.let { inventoryPage("stock", it) }
    val query = remember { mutableStateOf(search?.query.orEmpty()) }
    val showMovements = remember { mutableStateOf(false) }
    val warehouse = remember { mutableStateOf("") }
    // -1 means every condition.
    val condition = remember { mutableStateOf(-1) }
    // Loading starts true only when the full list is fetched here.
    val loading = remember { mutableStateOf(paging == null) }
    val error = remember { mutableStateOf<String?>(null) }
    val product = remember { mutableStateOf<Long?>(null) }
    val depot = remember { mutableStateOf<Long?>(null) }
    val movements = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val balances = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val adjusting = remember { mutableStateOf(false) }
    // Bumped after an adjustment or after leaving a warehouse screen; it reloads balances, and
    // movements while they are shown.
    var revision by remember { mutableStateOf(0) }
    LaunchedEffect(identity, origin, revision) {
        if (paging != null) return@LaunchedEffect
        loading.value = true
        try {
            val loaded = ApiProvider.api.stockBalances().data
            // Loaded rows are applied only if the scope and base URL are still the ones the screen
            // started with; otherwise they are dropped.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) { balances.value = loaded; error.value = null }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Stok bakiyeleri yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // Movements load only when they are shown and allowed, and again on each revision while shown.
    LaunchedEffect(showMovements.value, revision) {
        if (!showMovements.value || !canViewMovements) return@LaunchedEffect
        try {
            // A failure here uses the same error state as the balances.
            movements.value = ApiProvider.api.stockMovements().data
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Stok hareketleri yüklenemedi.")
        }
    }
    // An opened product replaces the whole screen; closing it clears the selection.
    product.value?.let { id -> DashboardProductDestination(id, { product.value = null }); return }
    // An opened warehouse also replaces the screen; leaving it bumps revision so balances reload.
    depot.value?.let { id -> WarehouseInventoryScreen(id) { depot.value = null; revision++ }; return }
    val rows = paging?.rows ?: balances.value
    // Options for the warehouse filter: the distinct, non-blank warehouse names across all rows.
    val warehouses = rows.flatMap { row -> row.sRows("warehouses").map { it.sText("warehouseName") } }.filter { it.isNotBlank() }.distinct()
    // The query is matched only against the full list, since the paged source already searched. A
    // blank warehouse filter and condition -1 let every row through. A condition matches through
    // any of the row's warehouse entries or the row's own condition.
    val visible = rows.filter { row ->
        (paging != null || recordMatches(query.value, row.sText("name"), row.sText("code"), row.sText("barcode"))) &&
            (warehouse.value.isBlank() || row.sRows("warehouses").any { it.sText("warehouseName") == warehouse.value }) &&
            (condition.value == -1 || row.sRows("warehouses").any { it.sId("condition") == condition.value.toLong() } || row.sId("condition") == condition.value.toLong())
    }
    androidx.activity.compose.BackHandler(onBack = close)
    Scaffold(topBar = {
        androidx.compose.material3.TopAppBar(
            title = { Text("Stok") },
            navigationIcon = { BackNavigationIcon(close) },
            actions = { if (canAdjust) androidx.compose.material3.TextButton(StockScreen4Lambda1(adjusting)) { Text("Stok düzelt") } },
        )
    }) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = StockScreenListContent(paging, canViewMovements, visible, query, showMovements, warehouses, warehouse, condition, loading, error, product, depot, movements),
        )
    }
    // The dialog opens with no preselected warehouse; a successful adjustment closes it and bumps
    // revision.
    if (adjusting.value) StockAdjustmentDialog({ adjusting.value = false }, null) { adjusting.value = false; revision++ }
}

/** The warehouse list; a row opens what the warehouse holds, and "Yeni depo" opens the form. */
@Composable
fun WarehousesScreen(close: () -> Unit) {
    // Read on each composition; warehousesUpdate on it decides whether the create button shows.
    val permissions = ApiProvider.currentPermissions
    var rows by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var opened by remember { mutableStateOf<Long?>(null) }
    var creating by remember { mutableStateOf(false) }
    var revision by remember { mutableStateOf(0) }
    // Reloads whenever revision changes; a successful load clears an earlier error.
    LaunchedEffect(revision) {
        try {
            rows = ApiProvider.api.warehouses().data
            error = null
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Depolar yüklenemedi.")
        }
    }
    // Leaving the warehouse's stock screen bumps revision so the list reloads.
    opened?.let { id -> WarehouseInventoryScreen(id) { opened = null; revision++ }; return }
    // The create form closes without a reload on cancel, and with a reload after a save.
    if (creating) { WarehouseFormScreen(null, permissions, { creating = false }) { creating = false; revision++ }; return }
    androidx.activity.compose.BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar("Depolar", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (permissions.warehousesUpdate) item { androidx.compose.material3.TextButton({ creating = true }) { Text("Yeni depo") } }
            error?.let { message -> item { ErrorBanner(message) } }
            // The empty message shows only when there is no error, so a failed load shows just the
            // banner.
            if (rows.isEmpty() && error == null) item { Text("Kayıt bulunamadı.", color = Muted) }
            rows.forEach { row ->
                item {
                    Card(Modifier.fillMaxWidth().clickable { opened = row.sId("id") }) {
                        Column(Modifier.padding(14.dp)) {
                            Text(row.sText("name"), fontWeight = FontWeight.SemiBold)
                            // The type number is matched against WarehouseTypes for its label; an
                            // unknown type adds nothing.
                            Text(listOf(row.sText("code"), WarehouseTypes.firstOrNull { it.first.toLong() == row.sId("type") }?.second.orEmpty()).filter { it.isNotBlank() }.joinToString(" · "), color = Muted)
                        }
                    }
                }
            }
        }
    }
}

// The pieces of a warehouse's stock list: header with its actions, totals, filter and item lines.

@Composable
internal fun WarehouseHeader(warehouse: JsonObject, id: Long, permissions: Set<String>, adjusting: MutableState<Boolean>, editing: MutableState<Boolean>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(warehouse.name("Depo"), style = MaterialTheme.typography.titleLarge)
        Text(warehouse.sText("code"), color = Muted)
        // Each button only sets a flag; the caller opens the form or dialog from it.
        if (permissions.warehousesUpdate) KobiOutlinedButton({ editing.value = true }) { Text("Deponun bilgilerini güncelle") }
        if (permissions.productStock) KobiOutlinedButton({ adjusting.value = true }) { Text("Bu depoda stok düzelt") }
    }
}

@Composable
internal fun InventoryHeader(inventory: JsonObject, shown: List<JsonObject>) {
    // Counts the shown items, not all of them. The total comes from total_quantity, normalised, or
    // a dash when it is missing.
    Text("${shown.size} kalem · Toplam ${inventory.quantity("total_quantity").orDash()}", color = Muted)
}

@Composable
internal fun InventoryFilterBar(filter: RecordListFilterState, conditions: List<String>) = RecordListFilter(filter, "Ürün adı veya kodu ara", conditions)

/**
 * Tells a warehouse with no stock apart from a search or filter that hides every row.
 */
@Composable
internal fun EmptyInventory(all: List<JsonObject>) =
    Text(if (all.isEmpty()) "Bu depoda stok yok." else "Arama ve filtreye uygun kayıt bulunamadı.", color = Muted)

/**
 * A product can appear once per condition, so the key joins product id and condition, as in
 * "12-2".
 */
internal fun InventoryItemKey(item: JsonObject): Any = "${item.sId("productId")}-${item.sId("condition")}"

@Composable
internal fun InventoryItemHeadline(item: JsonObject) = Text(item.sText("name"))

/**
 * A critical item adds a marker and switches to the error colour.
 */
@Composable
internal fun InventoryItemSupporting(item: JsonObject, critical: Boolean, quantity: BigDecimal) =
    Text("${item.sText("code")} · ${quantity.stripTrailingZeros().toPlainString()}" + if (critical) " · Kritik stok" else "", color = if (critical) MaterialTheme.colorScheme.error else Muted)

internal class InventoryItemClick(private val item: JsonObject, private val product: MutableState<Long?>) : () -> Unit {
    override fun invoke() { product.value = item.sId("productId") }
}
