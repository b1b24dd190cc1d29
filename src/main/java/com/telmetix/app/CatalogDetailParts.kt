/*
 * Builds the Compose cards a product or price-list detail list shows from a loaded JSON record.
 * Most fact cards go through FactsCard, which drops every row whose value is blank and skips the
 * whole card when none remain, so missing keys take no space. Amounts are formatted with the
 * record's own currency code. The stock card loads on its own and reloads when the shared revision
 * counter changes. The barcode action card hands that same counter to its button, and the history
 * row stores the tapped invoice in shared state before calling the caller's open callback.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiMobileDesignCard
import com.telmetix.design.KobiMobileStatusNotice
import com.telmetix.design.KobiMobileStatusTone
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// The cards of a product or price-list record: header, notices, facts, prices, stock and history.

@Composable
internal fun catalogDt(id: Int): String = stringResource(id)

/**
 * Returns the child only when the key exists and holds a JSON object; a missing key, JSON null, an
 * array or a primitive all give null, so callers can chain with ?. instead of risking a cast
 * failure.
 */
internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

@Composable
internal fun LoadingNotice() = LoadingBox()

@Composable
internal fun ErrorNotice(message: String) = ErrorBanner(message)

@Composable
internal fun PriceListMatrixActionCard(message: String, actionLabel: String, onOpen: () -> Unit) {
    KobiMobileDesignCard(Modifier.fillMaxWidth()) {
        Text(message)
        KobiTextButton(onOpen) { Text(actionLabel) }
    }
}

/** Where the record's primary image lives on the server, or null without one. */
internal fun detailHeroMediaModel(root: JsonObject): String? =
    root.obj("media")?.text("primarySrc")?.takeIf { it.isNotBlank() }?.let { ApiProvider.baseURL.trimEnd('/') + "/" + it.trimStart('/') }

/**
 * Leaves out blank parts so no stray separator appears: code "A1" with a blank category gives
 * "A1", and both blank give an empty string.
 */
internal fun detailHeaderSubtitle(root: JsonObject): String = listOf(root.text("code"), root.text("category")).filter { it.isNotBlank() }.joinToString(" · ")
/**
 * True is passed as the fallback, so a record without isActive reads "Aktif" unless it says false.
 */
internal fun detailHeaderStatus(root: JsonObject): String = if (root.bool("isActive", true)) "Aktif" else "Pasif"
/**
 * Gives an empty string, not null, when there is no barcode.
 */
internal fun detailHeaderDetail(root: JsonObject): String = root.text("barcode").takeIf { it.isNotBlank() }?.let { "Barkod: $it" }.orEmpty()

@Composable
internal fun ProductQuickActionsCard(onLabelsClick: () -> Unit, onCreateClick: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        KobiOutlinedButton(onLabelsClick) { Text("Etiketleri Hazırla") }
        KobiOutlinedButton(onCreateClick) { Text("Ürün Ekle") }
    }
}

/** The product's stock by warehouse, reloaded when a barcode is generated. */
@Composable
internal fun ProductInventoryCard(id: Long, revision: MutableIntState) {
    // Both states are keyed on id, so opening another product starts empty and without the
    // previous product's error.
    var lines by remember(id) { mutableStateOf<List<JsonObject>>(emptyList()) }
    var failed by remember(id) { mutableStateOf(false) }
    // Reruns when id or the revision counter changes, so bumping revision refetches stock without
    // leaving the screen.
    LaunchedEffect(id, revision.intValue) {
        lines = try {
            // Fetches all balances and picks this product's entry by productId; a missing entry or
            // warehouses array gives an empty list. failed is cleared only on success.
            ApiProvider.api.stockBalances().data.firstOrNull { it.long("productId") == id }?.array("warehouses").orEmpty().also { failed = false }
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so a restarted or abandoned effect stops instead of being
            // shown as a load failure.
            throw cancel
        } catch (_: Exception) {
            // Any other failure clears the rows and shows the failure text instead of "no stock".
            failed = true
            emptyList()
        }
    }
    KobiMobileDesignCard(Modifier.fillMaxWidth()) {
        Text("Stok", fontWeight = FontWeight.SemiBold)
        if (failed) Text("Stok bilgisi yüklenemedi.", color = Muted)
        else if (lines.isEmpty()) Text("Stok kaydı yok.", color = Muted)
        // Runs after either message too; in those cases lines is empty, so no rows follow.
        lines.forEach { DetailRow(it.text("warehouseName"), it.text("quantity")) }
    }
}

@Composable
internal fun LazyItemScope.ProductBarcodeActionCard(scope: CoroutineScope, busy: MutableState<Boolean>, status: MutableState<String?>, id: Long, identity: MobileSessionScope?, origin: String, revision: MutableIntState) {
    KobiMobileDesignCard(Modifier.fillMaxWidth()) {
        Text("Bu üründe barkod yok.", color = Muted)
        // BarcodeButtonItem returns a LazyItemScope extension that is invoked at once with this
        // card's receiver; it gets the same revision counter that the stock card and the detail
        // load watch.
        BarcodeButtonItem(scope, busy, status, id, identity, origin, revision)(this@ProductBarcodeActionCard)
    }
}

@Composable
internal fun ProductDetailSectionTitle() = SectionTitle("Ürün bilgileri")

@Composable
private fun FactsCard(title: String, rows: List<Pair<String, String>>) {
    // Rows are filtered one by one, and when none are left the card is not drawn at all.
    val shown = rows.filter { it.second.isNotBlank() }
    if (shown.isEmpty()) return
    KobiMobileDesignCard(Modifier.fillMaxWidth()) {
        Text(title, fontWeight = FontWeight.SemiBold)
        shown.forEach { (label, value) -> DetailRow(label, value) }
    }
}

/**
 * Reads the amount under key and formats it with the record's currencyCode; a blank amount gives
 * an empty string, so FactsCard drops that row.
 */
private fun JsonObject.price(key: String) = text(key).takeIf { it.isNotBlank() }?.let { money(it, productPriceCurrency(text("currencyCode"))) }.orEmpty()

/**
 * VAT gets a leading percent sign only when present: vatRate "20" shows as "%20".
 */
@Composable
internal fun ProductDetailHighlightsCard(root: JsonObject) =
    FactsCard("Özet", listOf("Satış fiyatı" to root.price("salesPrice"), "KDV" to root.text("vatRate").takeIf { it.isNotBlank() }?.let { "%$it" }.orEmpty(), "Birim" to root.text("unitName")))

@Composable
internal fun ProductDetailFactsCard(root: JsonObject) =
    FactsCard("Bilgiler", listOf("Kod" to root.text("code"), "Tedarikçi ürün kodu" to root.text("manufacturerCode"), "Barkod" to root.text("barcode"), "Kategori" to root.text("category"), "Marka" to root.text("brand")))

/**
 * Each missing price keeps its slot as "—"; the joined value is never blank (all missing gives "—
 * · — · —"), so this card always shows.
 */
@Composable
internal fun ProductDetailPricingCard(root: JsonObject) =
    FactsCard("Fiyatlar", listOf("Alış · Toptan · Perakende" to listOf("purchasePrice", "wholesalePrice", "retailPrice").joinToString(" · ") { root.price(it).ifBlank { "—" } }))

@Composable
internal fun ProductAuditSummaryCard(root: JsonObject) =
    FactsCard("Kayıt", listOf("Oluşturan" to root.text("createdBy"), "Oluşturma" to root.text("createdAt"), "Son değişiklik" to root.text("updatedAt")))

/**
 * A false or missing flag maps to an empty string, so FactsCard hides that row instead of showing
 * it as off.
 */
@Composable
internal fun ProductBatchSummaryCard(root: JsonObject) =
    FactsCard("Seri ve parti", listOf("Seri takibi" to if (root.bool("seriesEnabled")) "Açık" else "", "Parti" to root.text("batchNumber")))

@Composable
internal fun ProductCostSummaryCard(root: JsonObject) =
    FactsCard("Maliyet", listOf("Standart maliyet" to root.price("standardCost"), "Son alış" to root.price("lastPurchasePrice")))

@Composable
internal fun ProductPathSummaryCard(root: JsonObject) =
    FactsCard("Kategori yolu", listOf("Yol" to root.text("categoryPath")))

/**
 * As with series tracking, a disabled channel gives an empty value and its row is hidden; with
 * both off the card disappears.
 */
@Composable
internal fun ProductPlatformSummaryCard(root: JsonObject) =
    FactsCard("Satış kanalları", listOf("Web sipariş" to if (root.bool("webOrderEnabled")) "Açık" else "", "Market" to if (root.bool("marketEnabled")) "Açık" else ""))

@Composable
internal fun SocialImagesDetailLauncherCard(options: JsonObject?, onOpen: () -> Unit) {
    KobiMobileDesignCard(Modifier.fillMaxWidth()) {
        // Shows 0 while options are not loaded or when they carry no imageTotal.
        Text("Sosyal medya görselleri · ${options?.int("imageTotal") ?: 0}")
        KobiTextButton(onOpen) { Text("Görselleri aç") }
    }
}

@Composable
internal fun ProductStockHistorySectionTitle() = SectionTitle("Fatura geçmişi")

@Composable
internal fun ProductStockHistoryNotice(message: String, tone: KobiMobileStatusTone) = KobiMobileStatusNotice(message, tone)

/**
 * Kind plus id keeps two movements of different kinds that share an id distinct as lazy-list keys.
 */
internal fun catalogItemKey(movement: JsonObject): Any = "${movement.text("kind")}-${movement.long("id")}"

/** One invoice that moved the product; a tap opens the invoice. */
@Composable
internal fun ProductStockHistoryRow(movement: JsonObject, openInvoice: (String, Boolean) -> Unit, embeddedInvoice: MutableState<Pair<String, Boolean>?>) {
    val purchase = movement.bool("isPurchase")
    // A blank total is formatted as "0", so every row shows an amount after the quantity.
    HistoryRow(movement.text("number"), movement.text("date"), "${movement.text("quantity")} · ${money(movement.text("total").ifBlank { "0" }, productPriceCurrency(movement.text("currencyCode")))}") {
        // The invoice id and purchase flag are stored before the callback runs, so the shared
        // state already names the open invoice when openInvoice is called.
        embeddedInvoice.value = movement.text("id") to purchase
        openInvoice(movement.text("id"), purchase)
    }
}

@Composable
internal fun PriceListImageCard(root: JsonObject) =
    FactsCard(root.text("name"), listOf("Liste kodu" to root.text("code"), "Liste tipi" to root.text("typeName"), "Geçerlilik" to root.text("validFrom")))

@Composable
internal fun VersionEditorCard(versions: List<JsonObject>) {
    // Shows only a count: three versions give "3 fiyat versiyonu".
    Text(if (versions.isEmpty()) "Fiyat versiyonu yok." else "${versions.size} fiyat versiyonu", color = Muted)
}

/**
 * index is zero-based, so the first version is labelled "Versiyon 1".
 */
@Composable
internal fun VersionHeaderCard(index: Int, version: JsonObject) =
    SectionLabel("Versiyon ${index + 1} · ${version.text("validFrom")}")

/**
 * Version id, product id and item id together keep keys unique when one product appears in several
 * versions.
 */
internal fun catalogVersionItemKey(version: JsonObject, item: JsonObject): Any = "${version.long("id")}-${item.long("productId")}-${item.long("id")}"

@Composable
internal fun PriceListVersionItemRow(item: JsonObject, root: JsonObject) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Surface)) { CatalogPriceSection(item, root) }
}
