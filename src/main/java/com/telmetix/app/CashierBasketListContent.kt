/*
 * Adds the cashier screen's status and basket items to a lazy list by passing one set of screen
 * state to two section builders. The screen's owner constructs it with the shared state handles,
 * then calls the instance inside a lazy list's content block. invoke first hands error, busy and
 * scanning to status, then hands every constructor value to basketSection. The state holders and
 * the ArrayDeque are passed as object references, so both builders work on the same objects the
 * owner holds, not on copies.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the arguments for both builders so the call site stays a single invocation. Compose state
 * handles give whatever value they hold when the builders read them. editable, canQuote and
 * cashierOverlayOpen are plain Booleans fixed when the instance is built, so a changed value only
 * reaches the builders through a new instance. scanQueue is a plain Kotlin ArrayDeque, so Compose
 * does not observe changes to its contents the way it observes the state handles.
 */
internal class CashierBasketListContent(
    private val available: CashierOptions,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val scanning: androidx.compose.runtime.MutableState<Boolean>,
    private val commercialHold: androidx.compose.runtime.MutableState<CashierPending?>,
    private val editable: Boolean,
    private val store: androidx.compose.runtime.MutableState<CashierPendingStore?>,
    private val pendingSales: androidx.compose.runtime.MutableState<List<CashierPending>>,
    private val showPending: androidx.compose.runtime.MutableState<Boolean>,
    private val coroutine: CoroutineScope,
    private val quote: androidx.compose.runtime.MutableState<CashierQuote?>,
    private val mode: State<MobileUsageMode>,
    private val loyaltyProgram: androidx.compose.runtime.MutableState<Long?>,
    private val customer: androidx.compose.runtime.MutableState<CashierOption?>,
    private val warehouse: MutableLongState,
    private val register: MutableLongState,
    private val mixed: androidx.compose.runtime.MutableState<Boolean>,
    private val payment: MutableIntState,
    private val rows: androidx.compose.runtime.MutableState<List<CashierRow>>,
    private val campaignIds: androidx.compose.runtime.MutableState<Set<Long>>,
    private val loyaltyUnits: androidx.compose.runtime.MutableState<String>,
    private val mixedAmounts: androidx.compose.runtime.MutableState<Map<Int, String>>,
    private val received: androidx.compose.runtime.MutableState<String>,
    private val canQuote: Boolean,
    private val commercialOptions: androidx.compose.runtime.MutableState<CashierQuote?>,
    private val cashierOverlayOpen: Boolean,
    private val barcode: androidx.compose.runtime.MutableState<String>,
    private val barcodeFocusRevision: MutableIntState,
    private val scanQueue: ArrayDeque<String>,
    private val choosingProduct: androidx.compose.runtime.MutableState<Boolean>,
    private val dataPackage: androidx.compose.runtime.MutableState<CashierOfflineData?>,
    private val matches: androidx.compose.runtime.MutableState<List<CashierOption>>,
    private val showProductSearch: androidx.compose.runtime.MutableState<Boolean>,
    private val parked: androidx.compose.runtime.MutableState<CashierParkedBasket?>,
    private val options: androidx.compose.runtime.MutableState<CashierOptions?>,
    private val confirmClearBasket: androidx.compose.runtime.MutableState<Boolean>,
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: androidx.compose.ui.focus.FocusManager
) {
    // As an operator invoke, the instance can be called like a function, for example content(this)
    // inside a LazyColumn content block, with the LazyListScope that collects the items.
    operator fun invoke(lazyColumn: LazyListScope) {
        // Runs before basketSection because a LazyListScope lays items out in the order they are
        // added, so whatever status adds sits above the basket items.
        status(lazyColumn, error, busy, scanning)
        // Receives the same error, busy and scanning handles that status got, so both builders
        // share one instance of each of those states. Named arguments keep this long list
        // independent of parameter order.
        basketSection(
            lazyColumn = lazyColumn,
            commercialHold = commercialHold,
            editable = editable,
            store = store,
            pendingSales = pendingSales,
            showPending = showPending,
            coroutine = coroutine,
            busy = busy,
            error = error,
            quote = quote,
            mode = mode,
            loyaltyProgram = loyaltyProgram,
            customer = customer,
            warehouse = warehouse,
            register = register,
            mixed = mixed,
            payment = payment,
            rows = rows,
            campaignIds = campaignIds,
            loyaltyUnits = loyaltyUnits,
            mixedAmounts = mixedAmounts,
            received = received,
            canQuote = canQuote,
            commercialOptions = commercialOptions,
            cashierOverlayOpen = cashierOverlayOpen,
            barcode = barcode,
            barcodeFocusRevision = barcodeFocusRevision,
            scanQueue = scanQueue,
            scanning = scanning,
            choosingProduct = choosingProduct,
            dataPackage = dataPackage,
            matches = matches,
            showProductSearch = showProductSearch,
            parked = parked,
            options = options,
            confirmClearBasket = confirmClearBasket,
            keyboard = keyboard,
            focusManager = focusManager,
            available = available
        )
    }
}
