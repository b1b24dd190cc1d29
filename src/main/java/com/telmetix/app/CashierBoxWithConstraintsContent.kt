/*
 * Lays out the cashier screen inside a BoxWithConstraints, choosing between a two-column layout
 * (basket on the left, payment on the right) and a single scrolling fallback list. The class
 * receives every shared Compose state holder at construction, and its invoke reads the current
 * values on each composition. Buttons and cards write back into those same holders, so a write
 * triggers recomposition and can switch the layout. For example, a result appearing collapses the
 * screen to one column. The companion extension functions add items to a LazyListScope. Basket
 * actions are built fresh on each click with the states they change, then invoked at once.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.ArrayDeque

/**
 * Holds references to state owned by the caller rather than copies, so every read and write here
 * goes to the caller's holders. blockingPending, editable, canQuote and cashierOverlayOpen are
 * plain values, fixed for the life of this instance.
 */
internal class CashierBoxWithConstraintsContent(
    private val blockingPending: CashierPending?,
    private val optionsState: MutableState<CashierOptions?>,
    private val resultState: MutableState<CashierResult?>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val scanningState: MutableState<Boolean>,
    private val commercialHoldState: MutableState<CashierPending?>,
    private val editable: Boolean,
    private val storeState: MutableState<CashierPendingStore?>,
    private val pendingSalesState: MutableState<List<CashierPending>>,
    private val showPendingState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val quoteState: MutableState<CashierQuote?>,
    private val modeState: State<MobileUsageMode>,
    private val loyaltyProgramState: MutableState<Long?>,
    private val customerState: MutableState<CashierOption?>,
    private val warehouseState: MutableLongState,
    private val registerState: MutableLongState,
    private val mixedState: MutableState<Boolean>,
    private val paymentState: MutableIntState,
    private val rowsState: MutableState<List<CashierRow>>,
    private val campaignIdsState: MutableState<Set<Long>>,
    private val loyaltyUnitsState: MutableState<String>,
    private val mixedAmountsState: MutableState<Map<Int, String>>,
    private val receivedState: MutableState<String>,
    private val canQuote: Boolean,
    private val commercialOptionsState: MutableState<CashierQuote?>,
    private val cashierOverlayOpen: Boolean,
    private val barcodeState: MutableState<String>,
    private val barcodeFocusRevisionState: MutableIntState,
    private val scanQueue: ArrayDeque<String>,
    private val choosingProductState: MutableState<Boolean>,
    private val dataPackageState: MutableState<CashierOfflineData?>,
    private val matchesState: MutableState<List<CashierOption>>,
    private val showProductSearchState: MutableState<Boolean>,
    private val parkedState: MutableState<CashierParkedBasket?>,
    private val confirmClearBasketState: MutableState<Boolean>,
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val choosingCustomerState: MutableState<Boolean>,
    private val creatingCustomerState: MutableState<Boolean>,
    private val detailIdState: MutableState<Long?>,
    private val context: Context,
    private val closingDraftState: MutableState<CashierClosingCommand?>,
    private val dayStartedState: MutableState<Boolean>,
    private val dataReceivedState: MutableState<Boolean>,
    private val rejectedAutomaticKeyState: MutableState<String?>,
) {
    // Declared as an operator so the caller can apply the instance like a function inside a
    // BoxWithConstraints block, passing its own scope. Each composition reads the state values
    // afresh and picks the layout from them.
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val options = optionsState.value
        val result = resultState.value
        // blockingPending is a constructor value, not a state, so the blocking sale shown here
        // only changes when a new instance is composed.
        val hold = blockingPending
        // Side-by-side layout on wide screens while no result or blocking sale is shown
        val twoColumns = scope.maxWidth >= 600.dp && result == null && hold == null
        // The side column takes 40 percent of the width, clamped to 280–400 dp. At 600 dp, 240
        // rises to 280. At 800 dp it stays 320. At 1200 dp, 480 is capped at 400.
        val sideWidth = (scope.maxWidth * 0.4f).coerceIn(280.dp, 400.dp)
        val paddingValues = PaddingValues(12.dp)
        val arrangement = Arrangement.spacedBy(8.dp)
        // Two columns also need loaded options, because both sections take a non-null
        // CashierOptions. On a wide screen with options still null, the else branch runs and
        // receives the null.
        if (twoColumns && options != null) {
            Row(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the basket column all width left after the fixed-width side
                // column and the divider.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentPadding = paddingValues,
                    verticalArrangement = arrangement,
                ) {
                    // The status items are added first, so any error text and the progress bar sit
                    // at the top of the basket column.
                    invokeStatus(errorState, busyState, scanningState)
                    invokeBasketSection(commercialHoldState, editable, storeState, pendingSalesState, showPendingState, coroutineScope, busyState, errorState, quoteState, modeState, loyaltyProgramState, customerState, warehouseState, registerState, mixedState, paymentState, rowsState, campaignIdsState, loyaltyUnitsState, mixedAmountsState, receivedState, canQuote, commercialOptionsState, cashierOverlayOpen, barcodeState, barcodeFocusRevisionState, scanQueue, choosingProductState, scanningState, dataPackageState, matchesState, showProductSearchState, parkedState, optionsState, confirmClearBasketState, keyboard, focusManager, options)
                }
                // The divider fills the Row's height and separates the two independently scrolling
                // columns.
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    color = MaterialTheme.colorScheme.outline,
                )
                // The payment column has the clamped sideWidth and its own scroll state, so
                // scrolling the basket does not move it.
                LazyColumn(
                    modifier = Modifier
                        .width(sideWidth)
                        .fillMaxHeight(),
                    contentPadding = paddingValues,
                    verticalArrangement = arrangement,
                ) {
                    // Only the payment card goes here. Status items appear once, in the basket
                    // column.
                    invokePaymentSection(editable, customerState, choosingCustomerState, creatingCustomerState, warehouseState, quoteState, registerState, options)
                }
            }
        } else {
            // The single-column path covers narrow screens, a shown result, a blocking sale, and
            // options not yet loaded.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = paddingValues,
                verticalArrangement = arrangement,
            ) {
                // Receives result, hold and the possibly null options, with every state holder, so
                // it can render whichever of those cases applies.
                CashierFallbackList(result, hold, options, errorState, busyState, scanningState, detailIdState, resultState, rowsState, quoteState, receivedState, paymentState, optionsState, customerState, context, pendingSalesState, parkedState, commercialHoldState, storeState, closingDraftState, dayStartedState, dataReceivedState, modeState, dataPackageState, warehouseState, registerState, coroutineScope, rejectedAutomaticKeyState, mixedState, showPendingState, editable, loyaltyProgramState, campaignIdsState, loyaltyUnitsState, mixedAmountsState, canQuote, commercialOptionsState, cashierOverlayOpen, barcodeState, barcodeFocusRevisionState, scanQueue, choosingProductState, matchesState, showProductSearchState, confirmClearBasketState, keyboard, focusManager, choosingCustomerState, creatingCustomerState)
            }
        }
    }

    companion object {
        /**
         * An error item is added only while errorState holds a message. The progress bar shows
         * while either busyState or scanningState is true, so scanning alone also displays it.
         */
        private fun LazyListScope.invokeStatus(
            errorState: MutableState<String?>,
            busyState: MutableState<Boolean>,
            scanningState: MutableState<Boolean>,
        ) {
            errorState.value?.let { error ->
                item { Text(error, color = MaterialTheme.colorScheme.error) }
            }
            if (busyState.value || scanningState.value) item {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        }

        /**
         * Adds the basket items in a fixed order: saved hold card, reserved-quote button, offline
         * quote button, offer card, input card, basket header and search card. The conditional
         * items are skipped when their conditions fail.
         */
        internal fun LazyListScope.invokeBasketSection(
            commercialHoldState: MutableState<CashierPending?>,
            editable: Boolean,
            storeState: MutableState<CashierPendingStore?>,
            pendingSalesState: MutableState<List<CashierPending>>,
            showPendingState: MutableState<Boolean>,
            coroutineScope: CoroutineScope,
            busyState: MutableState<Boolean>,
            errorState: MutableState<String?>,
            quoteState: MutableState<CashierQuote?>,
            modeState: State<MobileUsageMode>,
            loyaltyProgramState: MutableState<Long?>,
            customerState: MutableState<CashierOption?>,
            warehouseState: MutableLongState,
            registerState: MutableLongState,
            mixedState: MutableState<Boolean>,
            paymentState: MutableIntState,
            rowsState: MutableState<List<CashierRow>>,
            campaignIdsState: MutableState<Set<Long>>,
            loyaltyUnitsState: MutableState<String>,
            mixedAmountsState: MutableState<Map<Int, String>>,
            receivedState: MutableState<String>,
            canQuote: Boolean,
            commercialOptionsState: MutableState<CashierQuote?>,
            cashierOverlayOpen: Boolean,
            barcodeState: MutableState<String>,
            barcodeFocusRevisionState: MutableIntState,
            scanQueue: ArrayDeque<String>,
            choosingProductState: MutableState<Boolean>,
            scanningState: MutableState<Boolean>,
            dataPackageState: MutableState<CashierOfflineData?>,
            matchesState: MutableState<List<CashierOption>>,
            showProductSearchState: MutableState<Boolean>,
            parkedState: MutableState<CashierParkedBasket?>,
            optionsState: MutableState<CashierOptions?>,
            confirmClearBasketState: MutableState<Boolean>,
            keyboard: SoftwareKeyboardController?,
            focusManager: FocusManager,
            options: CashierOptions,
        ) {
            // The hold is read once here. The same value gates the two quote buttons below, so
            // both disappear while a commercial hold exists.
            val hold = commercialHoldState.value
            hold?.let { savedHold ->
                item {
                    CashierSectionCard {
                        CashierHoldCard(savedHold, editable, storeState, pendingSalesState, commercialHoldState, showPendingState, coroutineScope, busyState, errorState).invoke()
                    }
                }
            }
            val quote = quoteState.value
            // The reserved-quote button needs all of these at once. The mode must not be Online,
            // no hold may exist, and a quote must exist with no offlineBasket. That quote must
            // also have applied campaigns or a selected loyalty program. A null appliedCampaignIds
            // counts as empty.
            if (
                modeState.value != MobileUsageMode.Online &&
                hold == null &&
                quote != null &&
                quote.offlineBasket == null &&
                (quote.appliedCampaignIds.orEmpty().isNotEmpty() || loyaltyProgramState.value != null)
            ) {
                item {
                    // The click builds a CashierReservedQuoteAction from the current quote and the
                    // state holders it updates. It then runs it immediately. The button is enabled
                    // only when editable and every quote line reports stockSufficient, which is
                    // also true for a quote with no lines.
                    CashierButton(
                        onClick = {
                            CashierReservedQuoteAction(
                                quote = quote,
                                customerState = customerState,
                                warehouseState = warehouseState,
                                registerState = registerState,
                                mixedState = mixedState,
                                paymentState = paymentState,
                                rowsState = rowsState,
                                campaignIdsState = campaignIdsState,
                                loyaltyProgramState = loyaltyProgramState,
                                loyaltyUnitsState = loyaltyUnitsState,
                                mixedAmountsState = mixedAmountsState,
                                storeState = storeState,
                                commercialHoldState = commercialHoldState,
                                quoteState = quoteState,
                                receivedState = receivedState,
                                coroutineScope = coroutineScope,
                                busyState = busyState,
                                errorState = errorState,
                            ).invoke()
                        },
                        enabled = editable && quote.lines.all { it.stockSufficient },
                    ) {
                        Text("Ayrılmış teklifle devam et")
                    }
                }
            }
            // This check is stricter than the one above and needs Offline exactly. Any other
            // non-Online mode shows the reserved-quote button but not this one.
            if (modeState.value == MobileUsageMode.Offline && hold == null) item {
                // Recomputes the basket quote through BasketQuoteAction. That action is given both
                // commercialOptionsState and quoteState, the holders the offer card and
                // reserved-quote button read. Enabling depends only on canQuote, not on editable.
                CashierButton(
                    onClick = {
                        BasketQuoteAction(customerState, warehouseState, registerState, mixedState, paymentState, rowsState, campaignIdsState, loyaltyProgramState, loyaltyUnitsState, mixedAmountsState, commercialOptionsState, quoteState, coroutineScope, busyState, errorState).invoke()
                    },
                    enabled = canQuote,
                ) {
                    Text("Çevrimdışı hesapla")
                }
            }
            // An offer without contract, campaigns or loyalty is only shown while the quote carries loyalty value
            val offer = commercialOptionsState.value?.takeIf { commercialQuote ->
                commercialQuote.contractRevisionId != null ||
                    commercialQuote.campaigns.orEmpty().isNotEmpty() ||
                    commercialQuote.loyaltyBalances.orEmpty().isNotEmpty() ||
                    loyaltyProgramState.value != null ||
                    quoteState.value?.loyaltyValue?.signum() == 1
            }
            // The takeIf keeps the offer if any one of the five conditions holds. signum() == 1
            // means the quote's loyalty value is strictly positive, so zero, negative or null
            // values do not count.
            offer?.let { commercialQuote ->
                item { CashierSectionCard { CashierOfferCard(commercialQuote, editable, campaignIdsState, quoteState, loyaltyProgramState, loyaltyUnitsState).invoke() } }
            }
            // The input card is always added, whatever the mode or hold. It shares rowsState,
            // quoteState and scanQueue with the rest of the screen, so scanned items update the
            // basket below.
            item {
                CashierSectionCard {
                    CashierInputCard(
                        editable = editable,
                        cashierOverlayOpen = cashierOverlayOpen,
                        barcodeState = barcodeState,
                        barcodeFocusRevisionState = barcodeFocusRevisionState,
                        scanQueue = scanQueue,
                        errorState = errorState,
                        coroutineScope = coroutineScope,
                        scanningState = scanningState,
                        choosingProductState = choosingProductState,
                        modeState = modeState,
                        dataPackageState = dataPackageState,
                        rowsState = rowsState,
                        quoteState = quoteState,
                        matchesState = matchesState,
                        showProductSearchState = showProductSearchState,
                    ).invoke()
                }
            }
            item {
                val rows = rowsState.value
                // The count sums quantities rather than rows. Two rows with quantities 3 and 1
                // give the title "Sepet · 4 adet", while an empty basket shows only "Sepet".
                val count = rows.sumOf { it.quantity }
                val title = if (rows.isEmpty()) "Sepet" else "Sepet · $count adet"
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    val parked = parkedState.value
                    // At most one of these two buttons shows. "Sonra" needs no parked basket and a
                    // non-empty basket, while "Geri al" needs a parked basket and an empty one.
                    // Only one basket can be parked at a time this way.
                    if (parked == null && rows.isNotEmpty()) {
                        // The "Sonra" button runs LoadParkedBasketAction with the loaded options
                        // and the states it rewrites, including parkedState and optionsState.
                        CashierButton(
                            onClick = {
                                LoadParkedBasketAction(options, rowsState, customerState, warehouseState, registerState, paymentState, storeState, parkedState, quoteState, receivedState, optionsState, coroutineScope, busyState, errorState).invoke()
                            },
                            enabled = editable && !scanningState.value && storeState.value != null,
                        ) {
                            Text("Sonra")
                        }
                    } else if (parked != null && rows.isEmpty()) {
                        // Restoring passes the parked basket captured during this composition, not
                        // a later value of parkedState.
                        CashierButton(
                            onClick = {
                                RestoreSavedBasketAction(options, parked, storeState, rowsState, customerState, warehouseState, registerState, paymentState, quoteState, receivedState, parkedState, coroutineScope, busyState, errorState).invoke()
                            },
                            enabled = editable && !scanningState.value && storeState.value != null,
                        ) {
                            Text("Geri al")
                        }
                    }
                    // Clearing only raises confirmClearBasketState. This function does not empty
                    // rowsState itself, so the basket stays until that confirmation is handled.
                    if (rows.isNotEmpty()) CashierButton(
                        onClick = { confirmClearBasketState.value = true },
                        enabled = editable && !scanningState.value,
                    ) {
                        Text("Temizle")
                    }
                }
            }
            // The search card gets barcodeFocusRevisionState, keyboard and focusManager, letting
            // it act on the barcode field's focus and the soft keyboard after a product search.
            item {
                CashierSectionCard {
                    CashierSearchCard(rowsState, editable, quoteState, barcodeFocusRevisionState, keyboard, focusManager, errorState).invoke()
                }
            }
        }

        /**
         * Adds a single card holding the payment controls. The caller only uses it in the
         * two-column layout, with non-null options.
         */
        internal fun LazyListScope.invokePaymentSection(
            editable: Boolean,
            customerState: MutableState<CashierOption?>,
            choosingCustomerState: MutableState<Boolean>,
            creatingCustomerState: MutableState<Boolean>,
            warehouseState: MutableLongState,
            quoteState: MutableState<CashierQuote?>,
            registerState: MutableLongState,
            options: CashierOptions,
        ) {
            item {
                CashierSectionCard {
                    // The payment card shares customerState, warehouseState, registerState and
                    // quoteState with the basket section. Choices made here feed the next quote
                    // computed from the basket column.
                    CashierPaymentCard(options, editable, customerState, choosingCustomerState, creatingCustomerState, warehouseState, quoteState, registerState).invoke()
                }
            }
        }
    }
}
