/*
 * Sends bare management paths to native Compose screens. Three maps and one set sort the paths
 * into list roots, record lists, creations that need a permission, and document creations, and a
 * regex turns "/{family}/{id}/duzenle" into a CatalogManagementEdit. Each composable matches its
 * path in a `when` and passes the caller's close callback to the screen it opens. A path with no
 * branch draws nothing. NativeManagementCreation checks ApiProvider.currentPermissions before
 * drawing anything, and without the permission it opens the list that the path sits under.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.telmetix.app.data.ApiProvider

/*
 * The native destinations that ManagementScreen hands bare list, record-list and creation paths to.
 * Each `when` below opens the screen of a path; an area joins its screen with one line there.
 */

/** List roots without a route of their own in ManagementScreen, with the Screen that names each. */
internal val nativeManagementRoots = mapOf(
    "/kasa-yonetimi" to Screen.Cash,
    "/depolar" to Screen.Warehouses,
    "/fiyat-listeleri" to Screen.PriceLists,
    "/olcu-birimleri" to Screen.Units,
    "/personeller" to Screen.Personnel,
    "/musteri-tanimlari" to Screen.CustomerDefinitions,
    "/tedarikci-tanimlari" to Screen.SupplierDefinitions,
    "/urun-tanimlari" to Screen.ProductDefinitions,
    "/stok-transferleri" to Screen.StockTransfers,
    "/bildirimler" to Screen.Announcements,
    "/b2c-siparisleri" to Screen.MarketOrders,
    "/musteri-cari" to Screen.CustomerAccounts,
    "/tedarikci-cari" to Screen.SupplierAccounts,
)

/** Record and document lists, opened bare or with the filters of a dashboard link. */
internal val nativeRecordListPaths = mapOf(
    "/urunler" to Screen.Products,
    "/stok" to Screen.Stock,
    "/musteriler" to Screen.Customers,
    "/tedarikciler" to Screen.Suppliers,
    "/satis-siparisleri" to Screen.SalesOrders,
    "/satis-irsaliyeleri" to Screen.SalesDeliveries,
    "/satis-faturalari" to Screen.SalesInvoices,
    "/satis-iadeleri" to Screen.SalesReturns,
    "/alis-faturalari" to Screen.PurchaseInvoices,
    "/alis-iadeleri" to Screen.PurchaseReturns,
    "/tahsilatlar" to Screen.Collections,
    "/odemeler" to Screen.Payments,
    "/tedarikci-odemeleri" to Screen.SupplierPayments,
)

/** Creation paths and the permission each needs; without it the list root opens instead. */
internal val nativeManagementCreatePermissions = mapOf(
    "/musteri-tanimlari/olustur" to "Sales.CustomerDefinitions.Edit",
    "/tedarikci-tanimlari/olustur" to "Purchasing.SupplierDefinitions.Edit",
    "/urun-tanimlari/olustur" to "Inventory.ProductDefinitions.Edit",
    "/stok-transferleri/olustur" to "Inventory.StockTransfers.Create",
    "/stok/duzeltme" to "Inventory.Stock.Adjust",
)

/**
 * Document creation paths, which NativeDocumentCreation opens with no permission check of its own
 * in this file; each call builds a new set.
 */
internal fun nativeDocumentCreatePaths(): Set<String> = setOf(
    "/satis-siparisleri/olustur",
    "/satis-faturalari/olustur",
    "/satis-iadeleri/olustur",
    "/alis-faturalari/olustur",
    "/alis-iadeleri/olustur",
    "/tahsilatlar/olustur",
    "/odemeler/olustur",
    "/tedarikci-odemeleri/olustur",
)

/** "/{family}/{id}/duzenle" of the four definition families that catalogManagementDetail opens. */
internal fun catalogManagementEdit(path: String): CatalogManagementEdit? {
    // Only the four families match, and the id must start with 1 to 9, so "0" and ids with leading
    // zeros are rejected; "/personeller/42/duzenle" gives family "personeller" and id 42.
    val match = Regex("^/(olcu-birimleri|personeller|musteri-tanimlari|tedarikci-tanimlari)/([1-9][0-9]*)/duzenle$")
        .matchEntire(path) ?: return null
    // toLongOrNull returns null for digit runs too long for a Long, so such an id gives null
    // instead of throwing.
    return CatalogManagementEdit(match.groupValues[1], match.groupValues[2].toLongOrNull() ?: return null)
}

/**
 * registerId reaches only the cash screen, and from and to reach only the cash screen and the two
 * account statements; each of the 13 keys of nativeManagementRoots has a branch below.
 */
@Composable
internal fun NativeManagementRoot(path: String, close: () -> Unit, registerId: Long? = null, from: String? = null, to: String? = null) {
    when (path) {
        "/kasa-yonetimi" -> CashScreen(close, registerId, from, to)
        "/depolar" -> WarehousesScreen(close)
        "/fiyat-listeleri" -> CatalogListScreen(CatalogKind.PriceList, close)
        "/olcu-birimleri" -> UnitsScreen(close)
        "/musteri-tanimlari" -> PartyDefinitionsScreen(false, close)
        "/tedarikci-tanimlari" -> PartyDefinitionsScreen(true, close)
        "/urun-tanimlari" -> ProductDefinitionsScreen(close)
        "/stok-transferleri" -> StockTransfersScreen(close)
        "/musteri-cari" -> AccountStatementScreen("Müşteri Cari", true, close, null, from, to)
        "/tedarikci-cari" -> AccountStatementScreen("Tedarikçi Cari", false, close, null, from, to)
        "/personeller" -> PersonnelScreen(close)
        "/bildirimler" -> {
            // A card's service tickets or web-store order opens over the list, which comes back when it closes.
            val opened = remember { mutableStateOf<Pair<String, String>?>(null) }
            // While a title and target are held, ManagementScreen takes the list's place, and its
            // close clears the pair so that the announcements list draws again; the state is
            // remembered inside this branch only.
            opened.value?.let { (title, target) -> ManagementScreen(title, target) { opened.value = null } }
                ?: AnnouncementsScreen(close, { opened.value = "Servis fişleri" to "/servis/fisler" }, { opened.value = "Web siparişi" to "/b2c-siparisleri/$it" })
        }
        "/b2c-siparisleri" -> ManagementScreen("Web siparişleri", "/b2c-siparisleri?q=", close)
    }
}

/**
 * filters reach only the seven document lists and the open-only sales order check, and quick
 * reaches only products and stock.
 */
@Composable
internal fun NativeRecordListDestination(
    path: String,
    close: () -> Unit,
    filters: Map<String, String> = emptyMap(),
    quick: InventorySearch? = null,
) {
    // A dashboard link to open sales orders gets its own screen; equals with ignoreCase accepts
    // "TRUE", and a missing key gives null, which equals no string.
    if (path == "/satis-siparisleri" && filters["openOnly"].equals("true", true)) return DashboardDocumentsScreen(true, null, close)
    // Every key of nativeRecordListPaths has a branch here, so getValue below always finds the
    // seven document paths; the stock screen's two permission flags are read when this composes.
    when (path) {
        "/urunler" -> CatalogListScreen(CatalogKind.Product, close, quick)
        "/stok" -> StockScreen(close, "Inventory.Stock.ViewMovements" in ApiProvider.currentPermissions, "Inventory.Stock.Adjust" in ApiProvider.currentPermissions, quick)
        "/musteriler" -> PartyBalancesScreen(true, close)
        "/tedarikciler" -> PartyBalancesScreen(false, close)
        "/odemeler" -> PaymentsScreen(close)
        "/tedarikci-odemeleri" -> SupplierPaymentsScreen(close)
        "/satis-siparisleri", "/satis-irsaliyeleri", "/satis-faturalari", "/satis-iadeleri", "/alis-faturalari", "/alis-iadeleri", "/tahsilatlar" ->
            NativeDocumentList(nativeRecordListPaths.getValue(path), close, filters)
    }
}

@Composable
internal fun NativeManagementCreation(path: String, close: () -> Unit) {
    // The list the creation belongs to, for example "/stok/duzeltme" gives "/stok" and
    // "/musteri-tanimlari/olustur" gives "/musteri-tanimlari".
    val root = path.substringBeforeLast('/')
    if (nativeManagementCreatePermissions[path] !in ApiProvider.currentPermissions) {
        // "/stok" is a record list, so a refused stock adjustment opens StockScreen; the other
        // refused creations open their list root.
        if (root in nativeRecordListPaths) NativeRecordListDestination(root, close) else NativeManagementRoot(root, close)
        return
    }
    // The two dialogs get close both as their dismiss and as their done callback.
    when (path) {
        "/stok-transferleri/olustur" -> StockTransferDialog(close, close)
        "/stok/duzeltme" -> StockAdjustmentDialog(close, null, close)
        "/musteri-tanimlari/olustur" -> PartyDefinitionsScreen(false, close, create = true)
        "/tedarikci-tanimlari/olustur" -> PartyDefinitionsScreen(true, close, create = true)
        "/urun-tanimlari/olustur" -> ProductDefinitionsScreen(close, create = true)
    }
}

/** A new document's form, with the customer or supplier (and a collection's amount) a link chose; payments open their own form. */
@Composable
internal fun NativeDocumentCreation(path: String, close: () -> Unit, customerId: Long? = null, supplierId: Long? = null, amount: String? = null) {
    // Payments use their own dialogs; any other path builds its form from the first path segment,
    // so "/satis-faturalari/olustur" split on '/' gives "", "satis-faturalari", "olustur" and uses
    // "satis-faturalari", rebuilt only when the path changes.
    when (path) {
        "/odemeler/olustur" -> PaymentDialog(null, close, close)
        "/tedarikci-odemeleri/olustur" -> SupplierPaymentDialog(close, close)
        else -> DocumentFormScreen(remember(path) { documentNavigation(path.split('/')[1], null) }, close, customerId, supplierId, amount)
    }
}

/**
 * The four branches are the four families the regex in catalogManagementEdit accepts, so every
 * parsed route has a screen.
 */
@Composable
fun NativeCatalogManagementEdit(route: CatalogManagementEdit, close: () -> Unit) {
    when (route.family) {
        "olcu-birimleri" -> UnitFormScreen(route.id, close, close)
        "personeller" -> PersonnelScreen(close, route.id)
        "musteri-tanimlari" -> PartyDefinitionsScreen(false, close, editId = route.id)
        "tedarikci-tanimlari" -> PartyDefinitionsScreen(true, close, editId = route.id)
    }
}
