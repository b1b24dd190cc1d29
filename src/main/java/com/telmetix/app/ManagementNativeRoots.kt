package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import com.telmetix.app.data.ApiProvider

/*
 * The native destinations that ManagementScreen hands bare list, record-list and creation paths to.
 * Each `when` below opens the screen of a path; an area joins its screen with one line there. Paths
 * whose screen is not in the build show the screen of their Screen value as not in the build.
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
    val match = Regex("^/(olcu-birimleri|personeller|musteri-tanimlari|tedarikci-tanimlari)/([1-9][0-9]*)/duzenle$")
        .matchEntire(path) ?: return null
    return CatalogManagementEdit(match.groupValues[1], match.groupValues[2].toLongOrNull() ?: return null)
}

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
        else -> ScreenNotInBuild(screenOfPath(path), close)
    }
}

@Composable
internal fun NativeRecordListDestination(
    path: String,
    close: () -> Unit,
    filters: Map<String, String> = emptyMap(),
    quick: InventorySearch? = null,
) {
    if (path == "/satis-siparisleri" && filters["openOnly"].equals("true", true)) return DashboardDocumentsScreen(true, null, close)
    when (path) {
        "/urunler" -> CatalogListScreen(CatalogKind.Product, close, quick)
        "/stok" -> StockScreen(close, "Inventory.Stock.ViewMovements" in ApiProvider.currentPermissions, "Inventory.Stock.Adjust" in ApiProvider.currentPermissions, quick)
        "/musteriler" -> PartyBalancesScreen(true, close)
        "/tedarikciler" -> PartyBalancesScreen(false, close)
        "/odemeler" -> PaymentsScreen(close)
        "/tedarikci-odemeleri" -> SupplierPaymentsScreen(close)
        else -> ScreenNotInBuild(screenOfPath(path), close)
    }
}

@Composable
internal fun NativeManagementCreation(path: String, close: () -> Unit) {
    val root = path.substringBeforeLast('/')
    if (nativeManagementCreatePermissions[path] !in ApiProvider.currentPermissions) {
        if (root in nativeRecordListPaths) NativeRecordListDestination(root, close) else NativeManagementRoot(root, close)
        return
    }
    when (path) {
        "/stok-transferleri/olustur" -> StockTransferDialog(close, close)
        "/stok/duzeltme" -> StockAdjustmentDialog(close, null, close)
        else -> ScreenNotInBuild(screenOfPath(root), close)
    }
}

@Composable
internal fun NativeDocumentCreation(path: String, close: () -> Unit) {
    when (path) {
        else -> ScreenNotInBuild(Screen.DocumentForm, close)
    }
}

@Composable
fun NativeCatalogManagementEdit(route: CatalogManagementEdit, close: () -> Unit) {
    when (route.family) {
        "olcu-birimleri" -> UnitFormScreen(route.id, close, close)
        else -> ScreenNotInBuild(screenOfPath("/" + route.family), close)
    }
}

private fun screenOfPath(path: String): Screen = nativeManagementRoots[path] ?: nativeRecordListPaths[path] ?: Screen.AllModules

/** A routed screen whose area has not come into the build yet. */
@Composable
internal fun RouteNotInBuild(title: String, close: () -> Unit) {
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(title, close) }) { }
}
