/*
 * Draws a card for one unresolved pending sale inside a lazy list, with buttons that build and run
 * retry actions over caller-owned Compose state. Every button is disabled while busy is true,
 * which keeps a second action from starting before the first finishes. In any mode except Online,
 * and only when the sale was queued offline, a further button clears the basket state and closes
 * the pending view so a new sale can begin.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.CashierPendingItem(
    unresolved: CashierPending,
    pendingSales: MutableState<List<CashierPending>>,
    error: MutableState<String?>,
    store: MutableState<CashierPendingStore?>,
    result: MutableState<CashierResult?>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    rejectedAutomaticKey: MutableState<String?>,
    quote: MutableState<CashierQuote?>,
    mode: State<MobileUsageMode>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    rows: MutableState<List<CashierRow>>,
    received: MutableState<String>,
    options: MutableState<CashierOptions?>,
    showPending: MutableState<Boolean>
) {
    CashierSectionCard {
        // Shows the size of the whole pending list, not a count for this one item.
        CashierValueRow("Bekleyen satış", pendingSales.value.size.toString())
        // A null expectedTotal is displayed as zero rather than left blank.
        CashierValueRow("Onaylanan tutar", cashierMoney(unresolved.basket.expectedTotal ?: BigDecimal.ZERO))
        CashierButton(
            { RetryOutcomeAction(unresolved, error, store, pendingSales, result, coroutine, busy)() },
            Modifier.fillMaxWidth(),
            !busy.value
        ) { Text("Havalenin ıslağına eminim, satışı kaydet") }
        // Takes far more state than the first button because it resubmits the sale with the
        // current mode, customer, warehouse, payment and mixed flag.
        CashierButton(
            { RetrySubmitAction(unresolved, store, rejectedAutomaticKey, pendingSales, quote, error, result, mode, customer, warehouse, mixed, payment, coroutine, busy)() },
            Modifier.fillMaxWidth(),
            !busy.value
        ) { CashierRetryLabel(mode)(this) }
        if (mode.value != MobileUsageMode.Online && unresolved.queuedOffline) {
            CashierButton(
                {
                    // Resets the basket: rows, quote and received text are cleared, and payment
                    // goes back to 1.
                    rows.value = emptyList()
                    quote.value = null
                    received.value = ""
                    payment.intValue = 1
                    // Stays null if options have not been loaded yet.
                    customer.value = options.value?.defaultCustomer
                    // Closing the pending view comes last, after the new-sale state is already in
                    // place.
                    showPending.value = false
                },
                Modifier.fillMaxWidth(),
                !busy.value,
                secondary = true
            ) { Text("Yeni satış başlat") }
        }
    }
}
