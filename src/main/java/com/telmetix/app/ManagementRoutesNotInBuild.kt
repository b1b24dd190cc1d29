package com.telmetix.app

import androidx.compose.runtime.Composable

/*
 * Stand-ins for the screens and route helpers that ManagementScreen names and whose files are still in
 * src/pending/java (or not written yet). Each shows the not-in-build screen, or matches no path. When an
 * area brings its file into the build, its helper deletes that line here; the signatures are the ones
 * the pending files declare.
 */

@Composable fun AdministrativeDecisionsScreen(initialId: String?, initialPage: Int, back: () -> Unit) = RouteNotInBuild("Mobil kararlar", back)
@Composable fun BranchLocationsDestination(back: () -> Unit) = ScreenNotInBuild(Screen.ServiceLocations, back)
@Composable fun CampaignsScreen(back: () -> Unit, initialId: Long? = null) = ScreenNotInBuild(Screen.Promotions, back)
@Composable fun CatalogManagementDetailScreen(route: CatalogManagementEdit, back: () -> Unit) = RouteNotInBuild(route.family, back)
@Composable fun DashboardProductScreen(initialQuery: String, initialPage: Int, pageSize: Int, close: () -> Unit) = ScreenNotInBuild(Screen.Products, close)
@Composable fun FieldActivityReportScreen(route: FieldActivityRoute, canMap: Boolean, back: () -> Unit) = ScreenNotInBuild(if (route.sales) Screen.SalesFieldActivity else Screen.ServiceActivity, back)
@Composable fun FinanceSmsScreen(back: () -> Unit) = RouteNotInBuild("Finans SMS", back)
@Composable fun LoyaltyProgramsScreen(back: () -> Unit, initial: LoyaltyRoute = LoyaltyRoute()) = ScreenNotInBuild(Screen.LoyaltyPrograms, back)
@Composable fun ManagementMediaScreen(route: ManagementMedia, back: () -> Unit) = RouteNotInBuild("Medya", back)
@Composable fun MarketSettingsScreen(isGeliver: Boolean = false, back: () -> Unit) = ScreenNotInBuild(Screen.MarketSettings, back)
@Composable fun MobileAdminScreen(initial: AdminRoute, back: () -> Unit) = RouteNotInBuild(initial.area.title, back)
@Composable fun NativeExcelImportScreen(path: String, close: () -> Unit, templateOnly: Boolean = false, templateType: Int? = null) = RouteNotInBuild("Excel", close)
@Composable fun NativeQuotationsScreen(initialId: Long?, initialFilters: Map<String, String>, initialPrint: Boolean, initialEditor: Boolean = false, initialTarget: Long? = null, back: () -> Unit) = RouteNotInBuild("Satış teklifleri", back)
@Composable fun NativeVehiclesScreen(initial: String, close: () -> Unit) = RouteNotInBuild("Araçlar", close)
@Composable fun PaymentControlScreen(initial: Map<String, String>, previewOnly: Boolean, back: () -> Unit) = RouteNotInBuild("Ödeme kontrol", back)
@Composable fun PrintDesignsScreen(initial: PrintDesignTarget?, back: () -> Unit) = RouteNotInBuild("Çıktı tasarımları", back)
@Composable internal fun SalesContractsScreen(back: () -> Unit, start: ContractDestination = ContractDestination.List) = ScreenNotInBuild(Screen.SalesContracts, back)
@Composable fun ServerResourcesScreen(initialTenant: Long?, back: () -> Unit) = RouteNotInBuild("Sunucu kaynakları", back)
@Composable fun ServiceAssetsScreen(back: () -> Unit, route: ServiceAssetRoute = ServiceAssetRoute()) = ScreenNotInBuild(Screen.ServiceAssets, back)
@Composable fun ServiceSettingsScreen(back: () -> Unit) = ScreenNotInBuild(Screen.ServiceSettings, back)
@Composable internal fun ServiceSmsScreen(templates: Boolean, back: () -> Unit) = RouteNotInBuild("Servis SMS", back)
@Composable internal fun SourceInvoiceScreen(route: SourceInvoiceRoute, close: () -> Unit) = ScreenNotInBuild(Screen.SalesInvoices, close)
@Composable fun TicketCorrectionScreen(id: Long, close: () -> Unit) = ScreenNotInBuild(Screen.ServiceTickets, close)
// Names no file declares yet, in other areas (reports, documents, service):
@Composable fun DashboardDocumentsScreen(openOrders: Boolean, day: String?, close: () -> Unit) = ScreenNotInBuild(if (openOrders) Screen.SalesOrders else Screen.Collections, close)
@Composable fun NativeDirectDocumentEdit(route: DirectDocumentEditRoute, close: () -> Unit) = ScreenNotInBuild(Screen.DocumentForm, close)
@Composable fun ServiceCalendarScreen(back: () -> Unit, route: ServiceCalendarRoute = ServiceCalendarRoute()) = ScreenNotInBuild(Screen.ServiceVisits, back)

internal fun sourceInvoiceRoute(path: String, filters: Map<String, String>): SourceInvoiceRoute? = null
fun catalogManagementDetail(path: String): CatalogManagementEdit? = null
fun excelImportPath(path: String): String? = null
val vehicleRoute = Regex("(?!)")
