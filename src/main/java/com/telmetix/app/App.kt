/*
 * Runs the whole signed-in lifecycle from one `screen` state. The startup result either opens
 * Login or calls enter(), which stores permissions, shows Home, then registers push and restores
 * the field session in the background. logout() undoes this and returns to Login. Every navigation
 * is a write to `screen`, and the `when` below draws the matching screen, mostly with `home` as
 * its back action. While signedIn holds, a periodic session check runs and MainActivity's pending
 * notification intent becomes a target screen or request. States such as marketOrderId,
 * socialReview and serviceTicketRequest carry a choice from one screen or push to the screen that
 * reads it.
 */
package com.telmetix.app

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.notifications.MarketPush
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * The program's root: waits for MainActivity's startup result, then shows Login or Home and the
 * screen each [Screen] value names. An area joins its screen with one branch of the `when` below.
 */
@Composable
internal fun App(startup: Deferred<RestoredSession?>) {
    val context = LocalContext.current
    // The application context, not the Activity, is handed to the session check loop.
    val appContext = context.applicationContext
    // These states use remember, not rememberSaveable, so they start over if the activity is
    // recreated and App is composed again.
    val screen = remember { mutableStateOf(Screen.SessionLoading) }
    val permissions = remember { mutableStateOf(emptySet<String>()) }
    val sessionNotice = remember { mutableStateOf<String?>(null) }
    val recoveryNotice = remember { mutableStateOf<String?>(null) }
    val logoutRequested = remember { mutableStateOf(false) }
    // One holder serves two roles: it keys each screen's saveable state below, and it is given to
    // DocumentScreen and to `home`.
    val documentListState = rememberSaveableStateHolder()
    val documents = remember { DocumentNavigation() }
    // Written when a market order is opened and read by the MarketOrderDetail branch, which falls
    // back to an empty id when nothing was set.
    val marketOrderId = remember { mutableStateOf<String?>(null) }
    // Set from a social review push and cleared when SocialPosts goes back, so a later visit opens
    // without that draft.
    val socialReview = remember { mutableStateOf<SocialReviewTarget?>(null) }
    // Set from a service ticket push; ServiceAssignmentNoticeHost clears it through its callback,
    // so each ticket shows once.
    val serviceTicketRequest = remember { mutableStateOf<Long?>(null) }
    val coroutine = rememberCoroutineScope()
    // Any screen other than SessionLoading and Login counts as signed in. The check loop, the push
    // handling and the back handler are all keyed on this.
    val signedIn = screen.value != Screen.SessionLoading && screen.value != Screen.Login

    // Reached both from the startup result and from LoginScreen's signedIn callback.
    fun enter(granted: Set<String>) {
        permissions.value = granted
        // A notice of the previous session goes with it; this session's comes with its recovery below.
        recoveryNotice.value = null
        // Cleared here so a flag left by an earlier logout does not carry into the new session's
        // check loop.
        logoutRequested.value = false
        // The screen switches before the background work starts, so Home shows without waiting for
        // push registration or recovery.
        screen.value = Screen.Home
        coroutine.launch {
            // Each step is wrapped alone: a failed push registration still lets the session
            // restore run, and neither failure reaches the UI.
            runCatching { MarketPush.register() }
            runCatching { ApiProvider.restoreFieldSession() }
            // Read only after restoreFieldSession returns, so the notice reflects this session's
            // recovery.
            recoveryNotice.value = ApiProvider.recoveryMessage
        }
    }

    fun logout() {
        // Set at once, before any network call, and passed to sessionCheckLoop while the logout
        // requests are still in flight.
        logoutRequested.value = true
        coroutine.launch {
            runCatching { MarketPush.unregister() }
            // Failures of unregister and the server logout are ignored. The local session is
            // cleared and Login shown in every case.
            runCatching { ApiProvider.api.logout() }
            ApiProvider.clearSession()
            permissions.value = emptySet()
            screen.value = Screen.Login
        }
    }

    // Rebuilt on every composition from the state holder and `screen`. It is the back action most
    // screens receive and the BackHandler's target.
    val home = SessionContent121Reset(documentListState, screen)

    LaunchedEffect(startup) {
        // A failed await and a null result both lead to Login; only a restored session enters with
        // its permissions.
        val restored = runCatching { startup.await() }.getOrNull()
        if (restored == null) screen.value = Screen.Login else enter(restored.permissions)
    }
    // Runs while a session is open; a 401 sends the user back to Login with a notice.
    LaunchedEffect(signedIn) {
        // When signedIn turns false the key changes, so the running loop is cancelled. The LongRef
        // starts at the current elapsed time.
        if (signedIn) sessionCheckLoop(
            Ref.LongRef().apply { element = SystemClock.elapsedRealtime() },
            SESSION_CHECK_INTERVAL,
            appContext,
            logoutRequested,
            permissions,
            screen,
            sessionNotice,
        )
    }
    // A push that asks for the announcements opens them once a session is open.
    val activity = context as? MainActivity
    // Keyed on signedIn as well, so an intent that arrives on Login stays pending and is handled
    // once a session opens.
    LaunchedEffect(activity?.notificationIntent, signedIn) {
        val intent = activity?.notificationIntent ?: return@LaunchedEffect
        // Returning here leaves the intent unconsumed, so the effect acts on it again when
        // signedIn changes.
        if (!signedIn) return@LaunchedEffect
        // A push about a service ticket ("/servis/fisler/42") opens its read-only assignment view.
        val serviceTicket = ServiceNotificationTarget.ticketId(intent.getStringExtra("targetUrl"))
        // A service ticket takes precedence over announcements. Without a ticket id, either the
        // openAnnouncements flag or an announcementId extra opens Announcements.
        if (serviceTicket != null) serviceTicketRequest.value = serviceTicket
        else if (intent.getBooleanExtra("openAnnouncements", false) || intent.hasExtra("announcementId")) {
            screen.value = Screen.Announcements
        }
        // A social post review push opens that draft's approval.
        SocialReviewTarget.parse(intent.getStringExtra("targetUrl").orEmpty())?.let { target ->
            socialReview.value = target
            screen.value = Screen.SocialPosts
        }
        // Consumed only after a signed-in pass, so each intent is handled at most once.
        activity.consumeNotificationIntent()
    }
    // Back goes to `home` on every signed-in screen except Home; on Home, Login and while loading,
    // the system's default back applies.
    if (signedIn && screen.value != Screen.Home) BackHandler(onBack = home)

    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            // Keying by the screen's name gives each screen its own saved UI state, restored when
            // the user comes back to it.
            documentListState.SaveableStateProvider(screen.value.name) {
                when (screen.value) {
                    Screen.SessionLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                    Screen.Login -> LoginScreen(
                        sessionNotice = sessionNotice.value,
                        clearSessionNotice = ClearSessionNotice(sessionNotice),
                        signedIn = ::enter,
                    )
                    // A user whose type is "Cashier" gets CashierScreen with only logout. Everyone
                    // else gets HomeScreen, which navigates by writing `screen`.
                    Screen.Home -> if (ApiProvider.currentUserType == "Cashier") CashierScreen(logout = ::logout) else HomeScreen(
                        permissions = permissions.value,
                        navigate = { screen.value = it },
                        logout = ::logout,
                        recoveryNotice = recoveryNotice.value,
                        clearRecoveryNotice = ClearRecoveryNotice(recoveryNotice),
                    )
                    Screen.ChangePassword -> ChangeOwnPasswordScreen(back = home)
                    Screen.AccountDeletion -> AccountDeletionScreen(back = home)
                    // Both values share one screen; the flag is true only for CashClosing.
                    Screen.Cash, Screen.CashClosing -> CashScreen(home, closing = screen.value == Screen.CashClosing)
                    Screen.Payments -> PaymentsScreen(home)
                    Screen.SupplierPayments -> SupplierPaymentsScreen(home)
                    Screen.Personnel -> PersonnelScreen(home)
                    // The detail opener receives the id and screen states that the
                    // MarketOrderDetail branch reads.
                    Screen.MarketOrders -> MarketOrdersScreen(home, open = OpenMarketOrderDetail(marketOrderId, screen))
                    // Back from the detail returns to the orders list, not to Home.
                    Screen.MarketOrderDetail -> NativeMarketOrderRecord(marketOrderId.value.orEmpty()) { screen.value = Screen.MarketOrders }
                    Screen.MarketSettings -> MarketSettingsScreen(back = home)
                    Screen.AllModules -> NativeModulesScreen(home)
                    // The three admin areas share ManagementScreen and differ only by the
                    // AdminArea title and prefix they pass.
                    Screen.BranchManagement -> ManagementScreen(AdminArea.Branches.title, AdminArea.Branches.prefix, home)
                    Screen.UserManagement -> ManagementScreen(AdminArea.Users.title, AdminArea.Users.prefix, home)
                    Screen.RoleManagement -> ManagementScreen(AdminArea.Roles.title, AdminArea.Roles.prefix, home)
                    Screen.BranchTradeApprovals -> BranchTradesScreen(BranchTradeRoute.Approvals, home)
                    Screen.Help -> HelpCenterScreen(back = home)
                    Screen.AllModules -> NativeModulesScreen(back = home)
                    Screen.SalesReport -> MobileSalesReportScreen(back = home)
                    Screen.StockReport -> MobileStockReportScreen(back = home)
                    Screen.AgingReport -> MobileAgingReportScreen(back = home)
                    Screen.ProfitabilityReport -> MobileProfitabilityReportScreen(back = home)
                    Screen.ProductFlowReport -> MobileProductFlowReportScreen(back = home)
                    Screen.PersonnelPaymentsReport -> MobilePersonnelPaymentsReportScreen(back = home)
                    Screen.MarketReport -> MobileMarketReportScreen(back = home)
                    // Announcements can jump straight to service tickets or, through the same
                    // opener as the orders list, to a market order.
                    Screen.Announcements -> AnnouncementsScreen(back = home, openService = { screen.value = Screen.ServiceTickets }, openMarket = OpenMarketOrderDetail(marketOrderId, screen))
                    Screen.Products -> CatalogListScreen(CatalogKind.Product, home)
                    Screen.PriceLists -> CatalogListScreen(CatalogKind.PriceList, home)
                    Screen.ProductForm -> ProductFormScreen(null, home)
                    Screen.PriceListForm -> PriceListFormScreen(null, home, home)
                    Screen.ProductDefinitions -> ProductDefinitionsScreen(home)
                    Screen.Units -> UnitsScreen(home)
                    Screen.UnitForm -> UnitFormScreen(null, home, home)
                    // Viewing movements and adjusting stock are separate permission checks on the
                    // current set.
                    Screen.Stock -> StockScreen(home, "Inventory.Stock.ViewMovements" in permissions.value, "Inventory.Stock.Adjust" in permissions.value)
                    Screen.StockTransfers -> StockTransfersScreen(home)
                    Screen.Warehouses -> WarehousesScreen(home)
                    Screen.WarehouseForm -> WarehouseFormScreen(null, permissions.value, home, home)
                    // The customer/supplier flag of PartyBalancesScreen and PartyDefinitionsScreen
                    // does not take the same value for the same side: customers pass true here and
                    // false to PartyDefinitionsScreen.
                    Screen.Customers -> PartyBalancesScreen(true, home)
                    Screen.Suppliers -> PartyBalancesScreen(false, home)
                    // The forms take a separate saved action that opens the matching list, apart
                    // from `home`.
                    Screen.CustomerForm -> CustomerForm(null, home) { screen.value = Screen.Customers }
                    Screen.SupplierForm -> SupplierForm(null, home) { screen.value = Screen.Suppliers }
                    Screen.CustomerDefinitions -> PartyDefinitionsScreen(false, home)
                    Screen.SupplierDefinitions -> PartyDefinitionsScreen(true, home)
                    Screen.CustomerAccounts -> AccountStatementScreen("Müşteri Cari", true, home, null, null, null)
                    Screen.SupplierAccounts -> AccountStatementScreen("Tedarikçi Cari", false, home, null, null, null)
                    // Both ticket screens share one view, which reads the permission set.
                    Screen.ServiceTickets, Screen.ServiceTicketManagement -> ServiceTicketsScreen(home, permissions.value)
                    Screen.ServiceLocation -> ServiceLocationScreen(home)
                    Screen.ServiceVisits -> ServiceFieldVisitsScreen(home, permissions.value)
                    Screen.ServiceSettings -> ServiceSettingsScreen(home)
                    Screen.ServiceLocations -> BranchLocationsDestination(home)
                    Screen.Promotions -> CampaignsScreen(back = home)
                    Screen.LoyaltyPrograms -> LoyaltyProgramsScreen(back = home)
                    // The target is cleared before going home, so the draft approval does not
                    // reopen on the next visit.
                    Screen.SocialPosts -> SocialPostsScreen(socialReview.value) { socialReview.value = null; home() }
                    Screen.SalesContracts -> SalesContractsScreen(back = home)
                    Screen.ServiceRequests -> ServiceRequestsScreen(permissions.value, home)
                    Screen.ServiceAssets -> ServiceAssetsScreen(home)
                    // The route flag is true only for sales. The second flag is always true for
                    // sales and, for service, needs Service.Location.ViewBranch.
                    Screen.SalesFieldActivity, Screen.ServiceActivity -> FieldActivityReportScreen(
                        FieldActivityRoute(screen.value == Screen.SalesFieldActivity),
                        screen.value == Screen.SalesFieldActivity || "Service.Location.ViewBranch" in permissions.value,
                        home,
                    )
                    // The document lists, detail and form: every other Screen value that is ever set has its branch above.
                    else -> DocumentScreen(screen, documents, permissions.value, documentListState)
                }
            }
            // Drawn over the current screen only while signed in. Its dismiss callback clears the
            // request so the notice is not repeated.
            if (signedIn) ServiceAssignmentNoticeHost(permissions.value, serviceTicketRequest.value) { serviceTicketRequest.value = null }
            // The server's mobile usage policy, the offline data and the field-data prompt, while signed in.
            AutomaticFieldDay(permissions.value, signedIn)
        }
    }
}

/**
 * One minute, in milliseconds, between session checks.
 */
private const val SESSION_CHECK_INTERVAL = 60_000L
