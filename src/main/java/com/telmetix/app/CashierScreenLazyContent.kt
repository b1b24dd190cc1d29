/*
 * Builds the body of the cashier screen's lazy list from a snapshot of the sale state. A status
 * block always comes first. After it, exactly one section is chosen in priority order: a finished
 * sale, then an unresolved pending sale, then the basket and payment sections when options are
 * available, and otherwise a submit button. Plain constructor values pick the branch, and the
 * shared state holders are passed on to whichever section is built. Because the class is a
 * Function1 over LazyListScope, it can be used wherever list content is expected.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode
import kotlinx.coroutines.CoroutineScope

/**
 * completed, unresolved, available, editable, canQuote and cashierOverlayOpen are read-only values
 * fixed at construction. The MutableState, MutableIntState and MutableLongState holders are passed
 * through to the sections unchanged.
 */
internal class CashierScreenLazyContent(
    private val completed: CashierResult?,
    private val unresolved: CashierPending?,
    private val available: CashierOptions?,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val scanning: MutableState<Boolean>,
    private val detailId: MutableState<Long?>,
    private val result: MutableState<CashierResult?>,
    private val rows: MutableState<List<CashierRow>>,
    private val quote: MutableState<CashierQuote?>,
    private val received: MutableState<String>,
    private val payment: MutableIntState,
    private val options: MutableState<CashierOptions?>,
    private val customer: MutableState<CashierOption?>,
    private val context: Context,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val parked: MutableState<CashierParkedBasket?>,
    private val commercialHold: MutableState<CashierPending?>,
    private val store: MutableState<CashierPendingStore?>,
    private val closingDraft: MutableState<CashierClosingCommand?>,
    private val dayStarted: MutableState<Boolean>,
    private val dataReceived: MutableState<Boolean>,
    private val mode: State<MobileUsageMode>,
    private val dataPackage: MutableState<CashierOfflineData?>,
    private val warehouse: MutableLongState,
    private val register: MutableLongState,
    private val coroutine: CoroutineScope,
    private val rejectedAutomaticKey: MutableState<String?>,
    private val mixed: MutableState<Boolean>,
    private val showPending: MutableState<Boolean>,
    private val editable: Boolean,
    private val loyaltyProgram: MutableState<Long?>,
    private val campaignIds: MutableState<Set<Long>>,
    private val loyaltyUnits: MutableState<String>,
    private val mixedAmounts: MutableState<Map<Int, String>>,
    private val canQuote: Boolean,
    private val commercialOptions: MutableState<CashierQuote?>,
    private val cashierOverlayOpen: Boolean,
    private val barcode: MutableState<String>,
    private val barcodeFocusRevision: MutableIntState,
    private val scanQueue: ArrayDeque<String>,
    private val choosingProduct: MutableState<Boolean>,
    private val matches: MutableState<List<CashierOption>>,
    private val showProductSearch: MutableState<Boolean>,
    private val confirmClearBasket: MutableState<Boolean>,
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val choosingCustomer: MutableState<Boolean>,
    private val creatingCustomer: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    // The branch checks run top to bottom, so only the first non-null of completed, unresolved and
    // available decides what is added after the status block.
    override fun invoke(scope: LazyListScope) {
        // Status is added before any branch, so error, busy and scanning feedback appears even
        // when no other section is shown.
        status(scope, error, busy, scanning)
        // A completed sale wins over everything else. With completed and available both non-null,
        // only the title and the completion section are added, not the basket.
        if (completed != null) {
            scope.item { SectionTitle("Satış tamamlandı") }
            scope.item {
                // Here this is the item's LazyItemScope; the section object is built and invoked
                // on it at once.
                CashierSectionItem(
                    completed,
                    detailId,
                    result,
                    rows,
                    quote,
                    received,
                    payment,
                    options,
                    customer,
                    context,
                    pendingSales,
                    parked,
                    commercialHold,
                    store,
                    closingDraft,
                    dayStarted,
                    dataReceived,
                    mode,
                    dataPackage,
                    warehouse,
                    register,
                    coroutine,
                    busy,
                    error,
                )(this)
            }
        } else if (unresolved != null) {
            // Reached only when there is no completed sale but a pending sale is still unresolved;
            // the mode label sits above the unresolved item.
            scope.item { CashierModeLabel(mode)(this) }
            // The unresolved item object is passed directly as the item's content instead of being
            // invoked inside a lambda.
            scope.item(
                content = CashierScreenUnresolvedItem(
                    unresolved,
                    pendingSales,
                    error,
                    store,
                    result,
                    coroutine,
                    busy,
                    rejectedAutomaticKey,
                    quote,
                    mode,
                    customer,
                    warehouse,
                    mixed,
                    payment,
                    rows,
                    received,
                    options,
                    showPending,
                ),
            )
        } else if (available != null) {
            // Basket and payment both add items to the same scope in this order, so the basket
            // always sits above payment. Both receive available as their last argument.
            basketSection(
                scope,
                commercialHold,
                editable,
                store,
                pendingSales,
                showPending,
                coroutine,
                busy,
                error,
                quote,
                mode,
                loyaltyProgram,
                customer,
                warehouse,
                register,
                mixed,
                payment,
                rows,
                campaignIds,
                loyaltyUnits,
                mixedAmounts,
                received,
                canQuote,
                commercialOptions,
                cashierOverlayOpen,
                barcode,
                barcodeFocusRevision,
                scanQueue,
                scanning,
                choosingProduct,
                dataPackage,
                matches,
                showProductSearch,
                parked,
                options,
                confirmClearBasket,
                keyboard,
                focusManager,
                available,
            )
            paymentSection(
                scope,
                editable,
                customer,
                choosingCustomer,
                creatingCustomer,
                warehouse,
                quote,
                register,
                available,
            )
        } else {
            // With no result, no unresolved sale and no options, the submit button is added only
            // while not busy. While a request is in flight, the list therefore shows just the
            // status block and offers no second submit.
            if (!busy.value) {
                scope.item {
                    // Uses the same shared holders as the other branches. The order must follow
                    // the constructor, because several holders share a type.
                    CashierScreenButtonItem(
                        context,
                        pendingSales,
                        parked,
                        commercialHold,
                        store,
                        closingDraft,
                        dayStarted,
                        dataReceived,
                        mode,
                        dataPackage,
                        options,
                        rows,
                        customer,
                        payment,
                        warehouse,
                        register,
                        coroutine,
                        busy,
                        error,
                    )(this)
                }
            }
        }
    }
}
