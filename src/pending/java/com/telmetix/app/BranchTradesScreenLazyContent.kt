/*
 * Builds the items of a lazy column for the branch trade screen from the current route and the
 * loaded JSON object. A notice when management is disabled and an error row come first. After
 * that, each route has its own layout: the trades and approvals lists, the approver picker, the
 * order form, a single trade, or a single approval. Flags inside the same JSON object decide which
 * controls appear. The composables that write data (save, submit, return) receive the full set of
 * state holders the write path needs. Cancel, decide and fulfill receive only enabled, the route
 * and confirmState, which BranchTradesScreenConfirmAction later clears when it runs.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.listOf

/**
 * Carries every state holder the screen's items read or change. A single instance can be handed to
 * a LazyColumn as its content lambda, and each call rebuilds the item list from the values current
 * at that moment.
 */
internal class BranchTradesScreenLazyContent(
    private val enabled: Boolean,
    private val errorState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val refreshState: MutableIntState,
    private val routeState: MutableState<BranchTradeRoute>,
    private val historyState: MutableState<List<BranchTradeRoute>>,
    private val page: Int,
    private val approvalPageState: MutableIntState,
    private val tradePageState: MutableIntState,
    private val selectedUsersState: MutableState<Set<Long>>,
    private val selectedRolesState: MutableState<Set<Long>>,
    private val approversSavedState: MutableState<Boolean>,
    private val attempts: Map<String, String>,
    private val coroutine: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val otherState: MutableLongState,
    private val sellerState: MutableLongState,
    private val buyerState: MutableLongState,
    private val dateState: MutableState<String>,
    private val linesState: MutableState<List<BranchTradeLine>>,
    private val reasonState: MutableState<String>,
    private val quantitiesState: MutableState<Map<Long, String>>,
    private val confirmState: MutableState<TradeAction?>
) : (LazyListScope) -> Unit {
    /**
     * Items are added in a fixed order: the disabled notice, the error, then the content for the
     * route. Compose shows them in that order.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // with makes the LazyListScope the receiver so item can be called directly. Because with
        // is inline, a bare return inside it leaves invoke itself.
        with(lazyColumn) {
                    // A disabled screen still renders the rest. The notice is only prepended, and
                    // enabled is passed down to each control instead of stopping rendering here.
                    if (!enabled) item { BranchEmpty("Yalnızca yönetici roller şube ticaretini yönetebilir.") }
                    // The error row is shown whenever errorState holds a message, including when
                    // no data has loaded yet. It receives dataState and refreshState, so it works
                    // with the loaded data and the refresh counter.
                    errorState.value?.let { item { ErrorItem(it, enabled, dataState, refreshState) } }
                    // With no data loaded, invoke ends here, leaving at most the notice and the
                    // error row.
                    val canonical = dataState.value ?: return
                    // The first branch mixes an is-check for Trades with an equality check against
                    // the Approvals object. Both cases share one list layout.
                    when (val route = routeState.value) {
                        is BranchTradeRoute.Trades, BranchTradeRoute.Approvals -> {
                            // This flag decides which header and footer appear and which page
                            // counter the pager uses.
                            val approvals = route == BranchTradeRoute.Approvals
                            // ApprovalsHeader is added only on the Trades route, not on Approvals.
                            if (!approvals) {
                                item {
                                    ApprovalsHeader(canonical, historyState, routeState, enabled)
                                }
                            }
                            // The approvers footer needs both the Approvals route and a true
                            // canEditApprovers flag in the data.
                            if (approvals && canonical.branchFlag("canEditApprovers")) {
                                item { ApproversFooter(historyState, routeState, enabled) }
                            }
                            // Rows come from the "rows" array of the loaded object, whichever list
                            // is showing.
                            val rows = canonical.branchRows("rows")
                            // An empty list still falls through to the loop and the pager, so
                            // paging stays available on a page with no records.
                            if (rows.isEmpty()) item { BranchEmpty("Bu gruba ait kayıt yok.") }
                            rows.forEach { row ->
                                item(key = row.branchId("id")) {
                                            BranchRow(
                                                row,
                                                approvals,
                                                enabled,
                                                historyState,
                                                routeState
                                            )
                                        }
                            }
                            // The pager is always last. It gets both page counters and the
                            // approvals flag, together with the loaded object.
                            item { Pager(page, approvals, approvalPageState, tradePageState, enabled, canonical) }
                        }
                        is BranchTradeRoute.Approvers -> {
                            // The approver screen shows a header and tabs, then one section per
                            // group, then a single save button.
                            item { ApproversHeader(canonical) }
                            item {
                                ApproversTabs(
                                    route,
                                    routeState,
                                    enabled
                                )
                            }
                            // Users come before roles. Each pair gives the JSON array name and the
                            // Turkish section title.
                            listOf("users" to "Kişiler", "roles" to "Gruplar").forEach { (key, title) ->
                                val list = canonical.branchRows(key)
                                item { GroupTitle(title) }
                                // An empty group still shows its title, followed by an empty-state
                                // row.
                                if (list.isEmpty()) item { BranchEmpty("Kayıt yok.") }
                                list.forEach { row ->
                                    val id = row.branchId("id")
                                    // The selection set is read per row from the group's own
                                    // state, so users and roles keep separate selections.
                                    val selected = if (key == "users") selectedUsersState.value else selectedRolesState.value
                                    // Keys carry the group name so equal ids in both groups stay
                                    // distinct. For example, user 7 becomes "users-7" and role 7
                                    // becomes "roles-7".
                                    item(key = "$key-$id") {
                                        ApproverRow(
                                            row,
                                            selected,
                                            id,
                                            enabled,
                                            key,
                                            approversSavedState,
                                            selectedUsersState,
                                            selectedRolesState
                                        )
                                    }
                                }
                            }
                            // The save button gets both selection sets and the whole write path's
                            // state, so it can send users and roles together.
                            item {
                                ApproversSaveButton(
                                    enabled,
                                    canonical,
                                    route,
                                    selectedUsersState,
                                    selectedRolesState,
                                    attempts,
                                    coroutine,
                                    dataState,
                                    savingState,
                                    loadingState,
                                    identity,
                                    origin,
                                    errorState,
                                    approversSavedState,
                                    refreshState,
                                    historyState,
                                    routeState
                                )
                            }
                        }
                        is BranchTradeRoute.Order -> {
                            // activeBranchId is read once and given to both the seller and buyer
                            // fields, along with otherState.
                            val activeBranchId = canonical.branchId("activeBranchId")
                            // One warehouse list feeds both the seller and buyer pickers.
                            val warehouses = canonical.branchRows("warehouses")
                            item {
                                OrderHeader(
                                    canonical
                                )
                            }
                            item {
                                OrderFields(
                                    canonical,
                                    enabled,
                                    otherState,
                                    sellerState,
                                    buyerState
                                )
                            }
                            // Seller and buyer fields receive identical inputs apart from their
                            // own state holder.
                            item {
                                SellerField(
                                    warehouses,
                                    enabled,
                                    sellerState,
                                    route,
                                    activeBranchId,
                                    otherState
                                )
                            }
                            item {
                                BuyerField(
                                    warehouses,
                                    enabled,
                                    buyerState,
                                    route,
                                    activeBranchId,
                                    otherState
                                )
                            }
                            // The date is stored in dateState. The return form on the Trade route
                            // uses the same holder.
                            item {
                                DateField(
                                    dateState.value,
                                    onValueChange = { dateState.value = it },
                                )
                            }
                            // Each order line in linesState becomes one item keyed by line.id, so
                            // ids must stay unique while lines are added or removed.
                            linesState.value.forEach { line ->
                                item(key = line.id) {
                                    LineRow(
                                        canonical,
                                        line,
                                        enabled,
                                        linesState
                                    )
                                }
                            }
                            // The add-line button follows the existing lines and changes
                            // linesState directly, which causes the lines above to be rebuilt.
                            item {
                                AddLineButton(
                                    linesState,
                                    enabled
                                )
                            }
                            // Submitting gets every field of the form plus the write path's state,
                            // so it can check the inputs and send the order.
                            item {
                                SubmitOrderButton(
                                    enabled,
                                    otherState,
                                    sellerState,
                                    buyerState,
                                    dateState,
                                    errorState,
                                    linesState,
                                    route,
                                    attempts,
                                    coroutine,
                                    dataState,
                                    savingState,
                                    loadingState,
                                    identity,
                                    origin,
                                    approversSavedState,
                                    refreshState,
                                    historyState,
                                    routeState
                                )
                            }
                        }
                        is BranchTradeRoute.Trade -> {
                            // The single trade's details are read from the "row" object of the
                            // loaded data.
                            val row = canonical.getAsJsonObject("row")
                            item { TradeHeader(row) }
                            // One reason field serves both return and cancel, so text typed for
                            // one is also present for the other.
                            if (canonical.branchFlag("canReturn") || canonical.branchFlag("canCancel")) {
                                item {
                                    ReasonField(
                                        reasonState,
                                        enabled
                                    )
                                }
                            }
                            // The return block needs canReturn. It shows a date, one row per
                            // return line keyed by id, and then the return button.
                            if (canonical.branchFlag("canReturn")) {
                                item {
                                    ReturnDateField(dateState)
                                }
                                // Quantities typed on these rows are stored in quantitiesState,
                                // which ReturnButton also receives.
                                canonical.branchRows("returnLines").forEach { line ->
                                    item(key = line.branchId("id")) {
                                        ReturnLineRow(
                                            line,
                                            enabled,
                                            quantitiesState
                                        )
                                    }
                                }
                                item {
                                    ReturnButton(
                                        enabled,
                                        canonical,
                                        route,
                                        quantitiesState,
                                        errorState,
                                        reasonState,
                                        dateState,
                                        attempts,
                                        coroutine,
                                        dataState,
                                        savingState,
                                        loadingState,
                                        identity,
                                        origin,
                                        approversSavedState,
                                        refreshState,
                                        historyState,
                                        routeState
                                    )
                                }
                            }
                            // Cancel is added only when canCancel is set. It gets just the route
                            // and confirmState rather than the write path.
                            if (canonical.branchFlag("canCancel")) {
                                item {
                                    CancelButton(
                                        enabled,
                                        route,
                                        confirmState
                                    )
                                }
                            }
                        }
                        is BranchTradeRoute.Approval -> {
                            // Like a trade, an approval shows its header from the "row" object.
                            // Its lines come from "lines".
                            val row = canonical.getAsJsonObject("row")
                            item { ApprovalHeader(row, route, canonical) }
                            // Approval lines are added without keys, so Compose identifies them
                            // only by position.
                            canonical.branchRows("lines").forEach { line -> item { ApprovalLine(line) } }
                            // canDecide, canFulfill and canCancelOrder are checked independently,
                            // so any combination of the three buttons can appear.
                            if (canonical.branchFlag("canDecide")) {
                                item {
                                    DecideButtons(
                                        enabled,
                                        route,
                                        confirmState
                                    )
                                }
                            }
                            if (canonical.branchFlag("canFulfill")) {
                                item {
                                    FulfillButton(
                                        enabled,
                                        route,
                                        confirmState
                                    )
                                }
                            }
                            // Cancelling the order also receives reasonState, unlike decide and
                            // fulfill.
                            if (canonical.branchFlag("canCancelOrder")) {
                                item {
                                    CancelOrderButton(
                                        reasonState,
                                        enabled,
                                        route,
                                        confirmState
                                    )
                                }
                            }
                            // A link to the related trade appears only for a tradeId above zero.
                            // Zero or a negative value adds no item.
                            canonical.branchId("tradeId").takeIf { it > 0 }?.let { tradeId ->
                                item {
                                    HistoryLink(
                                        historyState,
                                        routeState,
                                        tradeId,
                                        enabled
                                    )
                                }
                            }
                        }
                    }
        }
    }
}
