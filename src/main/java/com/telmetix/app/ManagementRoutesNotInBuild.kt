package com.telmetix.app

import androidx.compose.runtime.Composable

/*
 * Stand-ins for the screens and route helpers that ManagementScreen names and whose files are still in
 * src/pending/java (or not written yet). Each shows the not-in-build screen, or matches no path. When an
 * area brings its file into the build, its helper deletes that line here; the signatures are the ones
 * the pending files declare.
 */

@Composable fun AccountStatementScreen(title: String, customer: Boolean, close: () -> Unit, partyId: Long?, dateFrom: String?, dateTo: String?) = ScreenNotInBuild(if (customer) Screen.CustomerAccounts else Screen.SupplierAccounts, close)
@Composable fun AdministrativeDecisionsScreen(initialId: String?, initialPage: Int, back: () -> Unit) = RouteNotInBuild("Mobil kararlar", back)
@Composable fun BalanceSupplierDestination(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.SupplierDetail, close)
@Composable fun BranchLocationsDestination(back: () -> Unit) = ScreenNotInBuild(Screen.ServiceLocations, back)
@Composable fun CampaignsScreen(back: () -> Unit, initialId: Long? = null) = ScreenNotInBuild(Screen.Promotions, back)
@Composable fun CatalogManagementDetailScreen(route: CatalogManagementEdit, back: () -> Unit) = RouteNotInBuild(route.family, back)
@Composable fun CustomerWebOrderScreen(id: Long, back: () -> Unit) = ScreenNotInBuild(Screen.CustomerWebOrder, back)
@Composable fun DashboardProductDestination(productId: Long, close: () -> Unit, edit: Boolean = false) = ScreenNotInBuild(if (productId == 0L || edit) Screen.ProductForm else Screen.CatalogDetail, close)
@Composable fun DashboardProductScreen(initialQuery: String, initialPage: Int, pageSize: Int, close: () -> Unit) = ScreenNotInBuild(Screen.Products, close)
@Composable fun FieldActivityReportScreen(route: FieldActivityRoute, canMap: Boolean, back: () -> Unit) = ScreenNotInBuild(if (route.sales) Screen.SalesFieldActivity else Screen.ServiceActivity, back)
@Composable fun FinanceSmsScreen(back: () -> Unit) = RouteNotInBuild("Finans SMS", back)
@Composable fun HelpCenterScreen(back: () -> Unit, route: HelpRoute = HelpRoute()) = ScreenNotInBuild(Screen.Help, back)
@Composable fun LoyaltyProgramsScreen(back: () -> Unit, initial: LoyaltyRoute = LoyaltyRoute()) = ScreenNotInBuild(Screen.LoyaltyPrograms, back)
@Composable fun ManagementMediaScreen(route: ManagementMedia, back: () -> Unit) = RouteNotInBuild("Medya", back)
@Composable fun MarketSettingsScreen(isGeliver: Boolean = false, back: () -> Unit) = ScreenNotInBuild(Screen.MarketSettings, back)
@Composable fun MobileAdminScreen(initial: AdminRoute, back: () -> Unit) = RouteNotInBuild(initial.area.title, back)
@Composable internal fun NativeBusinessPrintScreen(route: BusinessPrintRoute, close: () -> Unit) = RouteNotInBuild("Yazdır", close)
@Composable internal fun NativeDocumentShareScreen(route: DocumentShareRoute, close: () -> Unit) = RouteNotInBuild("Paylaş", close)
@Composable fun NativeExcelImportScreen(path: String, close: () -> Unit, templateOnly: Boolean = false, templateType: Int? = null) = RouteNotInBuild("Excel", close)
@Composable fun NativePriceListRecord(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.PriceListForm, close)
@Composable fun NativeQuotationsScreen(initialId: Long?, initialFilters: Map<String, String>, initialPrint: Boolean, initialEditor: Boolean = false, initialTarget: Long? = null, back: () -> Unit) = RouteNotInBuild("Satış teklifleri", back)
@Composable internal fun NativeReportFileScreen(route: NativeReportFileRoute, close: () -> Unit) = RouteNotInBuild("Raporu dışa aktar", close)
@Composable fun NativeStockTransferRecord(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.StockTransfers, close)
@Composable fun NativeSupplierPaymentDetail(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.SupplierPayments, close)
@Composable fun NativeVehiclesScreen(initial: String, close: () -> Unit) = RouteNotInBuild("Araçlar", close)
@Composable fun PartyBalancesScreen(customer: Boolean, back: () -> Unit, initialQuery: String = "", initialSort: String = "BalanceDescending", initialPage: Int = 1, initialSize: Int = 20) = ScreenNotInBuild(if (customer) Screen.Customers else Screen.Suppliers, back)
@Composable fun PaymentControlScreen(initial: Map<String, String>, previewOnly: Boolean, back: () -> Unit) = RouteNotInBuild("Ödeme kontrol", back)
@Composable fun PrintDesignsScreen(initial: PrintDesignTarget?, back: () -> Unit) = RouteNotInBuild("Çıktı tasarımları", back)
@Composable fun ReportCustomerDestination(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.CustomerDetail, close)
@Composable internal fun SalesContractsScreen(back: () -> Unit, start: ContractDestination = ContractDestination.List) = ScreenNotInBuild(Screen.SalesContracts, back)
@Composable fun ServerResourcesScreen(initialTenant: Long?, back: () -> Unit) = RouteNotInBuild("Sunucu kaynakları", back)
@Composable fun ServiceAssetsScreen(back: () -> Unit, route: ServiceAssetRoute = ServiceAssetRoute()) = ScreenNotInBuild(Screen.ServiceAssets, back)
@Composable fun ServiceFeedbackReportScreen(close: () -> Unit, permissions: Set<String>) = RouteNotInBuild("Servis değerlendirmeleri", close)
@Composable fun ServiceRequestsScreen(permissions: Set<String>, back: () -> Unit, initialRequestId: Long? = null) = ScreenNotInBuild(Screen.ServiceRequests, back)
@Composable fun ServiceSettingsScreen(back: () -> Unit) = ScreenNotInBuild(Screen.ServiceSettings, back)
@Composable internal fun ServiceSmsScreen(templates: Boolean, back: () -> Unit) = RouteNotInBuild("Servis SMS", back)
@Composable fun ServiceTicketCreateScreen(permissions: Set<String>, close: () -> Unit, customerId: Long = 0L, assetId: Long = 0L, kind: Int = 1) = ScreenNotInBuild(Screen.ServiceTickets, close)
@Composable fun ServiceTicketDetailScreen(ticket: Long, permissions: Set<String>, back: () -> Unit) = ScreenNotInBuild(Screen.ServiceTickets, back)
@Composable fun ServiceTicketsScreen(back: () -> Unit, permissions: Set<String>, initialQuery: String = "", initialDeleted: Boolean = false) = ScreenNotInBuild(Screen.ServiceTickets, back)
@Composable internal fun SourceInvoiceScreen(route: SourceInvoiceRoute, close: () -> Unit) = ScreenNotInBuild(Screen.SalesInvoices, close)
@Composable fun StockAdjustmentDialog(onDismiss: () -> Unit, warehouseID: Long?, onChanged: () -> Unit) = ScreenNotInBuild(Screen.Stock, onDismiss)
@Composable fun StockScreen(close: () -> Unit, canViewMovements: Boolean, canAdjust: Boolean, search: InventorySearch? = null) = ScreenNotInBuild(Screen.Stock, close)
@Composable fun TicketCorrectionScreen(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.ServiceTickets, close)
@Composable fun UnitFormScreen(id: Long?, close: () -> Unit, saved: () -> Unit) = ScreenNotInBuild(Screen.UnitForm, close)
@Composable fun WarehouseFormScreen(id: Long?, permissions: Set<String>, close: () -> Unit, saved: () -> Unit) = ScreenNotInBuild(Screen.WarehouseForm, close)
@Composable fun WarehouseInventoryScreen(id: Long, back: () -> Unit) = ScreenNotInBuild(Screen.Warehouses, back)
@Composable fun fieldVisitsAvailable(permissions: Set<String>): Boolean = false
// Names no file declares yet, in other areas (reports, documents, service):
@Composable fun DashboardDocumentsScreen(openOrders: Boolean, day: String?, close: () -> Unit) = ScreenNotInBuild(if (openOrders) Screen.SalesOrders else Screen.Collections, close)
@Composable fun MobileMarketReportScreen(close: () -> Unit, filters: Map<String, String>) = ScreenNotInBuild(Screen.MarketReport, close)
@Composable fun MobileStockReportScreen(close: () -> Unit, warehouseId: Long?) = ScreenNotInBuild(Screen.StockReport, close)
@Composable fun MobileProfitabilityReportScreen(close: () -> Unit, from: String?, to: String?) = ScreenNotInBuild(Screen.ProfitabilityReport, close)
@Composable fun MobileProductFlowReportScreen(close: () -> Unit, search: String?) = ScreenNotInBuild(Screen.ProductFlowReport, close)
@Composable fun MobilePersonnelPaymentsReportScreen(close: () -> Unit, from: String?, to: String?) = ScreenNotInBuild(Screen.PersonnelPaymentsReport, close)
@Composable fun MobileSalesReportScreen(close: () -> Unit, canViewProfit: Boolean, from: String?, to: String?) = ScreenNotInBuild(Screen.SalesReport, close)
@Composable fun MobileAgingReportScreen(close: () -> Unit, asOf: String?) = ScreenNotInBuild(Screen.AgingReport, close)
@Composable fun NativeDocumentDestination(path: String, onBack: () -> Unit) = ScreenNotInBuild(Screen.DocumentDetail, onBack)
@Composable fun NativeDirectDocumentEdit(route: DirectDocumentEditRoute, close: () -> Unit) = ScreenNotInBuild(Screen.DocumentForm, close)
@Composable fun ServiceCalendarScreen(back: () -> Unit, route: ServiceCalendarRoute = ServiceCalendarRoute()) = ScreenNotInBuild(Screen.ServiceVisits, back)
@Composable fun ServiceFieldVisitsScreen(close: () -> Unit, permissions: Set<String>) = ScreenNotInBuild(Screen.ServiceVisits, close)

internal fun businessPrintRoute(path: String, filters: Map<String, String>): BusinessPrintRoute? = null
internal fun sourceInvoiceRoute(path: String, filters: Map<String, String>): SourceInvoiceRoute? = null
fun catalogManagementDetail(path: String): CatalogManagementEdit? = null
fun excelImportPath(path: String): String? = null
fun helpRoute(path: String): HelpRoute? = null
internal fun nativeReportFileRoute(path: String, filters: Map<String, String>): NativeReportFileRoute? = null
val vehicleRoute = Regex("(?!)")
