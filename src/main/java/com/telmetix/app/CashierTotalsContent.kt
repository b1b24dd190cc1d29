/*
 * Draws the cashier screen's bottom bar, with the current quote's grand total on the left and a
 * primary button on the right whose click handler is a CashierQuoteAction built from the screen's
 * shared state. The button is enabled only when the sale is editable, no scan or product choice is
 * in progress, a customer and a warehouse are set and the basket has rows. The state handles are
 * read during composition, so Compose redraws the total and re-evaluates the enabled check when
 * those values change.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode

import kotlinx.coroutines.CoroutineScope

/**
 * Each state argument is a reference to the screen owner's object, and all of them except scanning
 * and choosingProduct are passed on to CashierQuoteAction. editable and canQuote are plain values
 * fixed for this instance.
 */
internal class CashierTotalsContent(
    private val editable: Boolean,
    private val quote: androidx.compose.runtime.MutableState<CashierQuote?>,
    private val canQuote: Boolean,
    private val showPayment: androidx.compose.runtime.MutableState<Boolean>,
    private val mixed: androidx.compose.runtime.MutableState<Boolean>,
    private val mode: State<MobileUsageMode?>,
    private val pendingSales: androidx.compose.runtime.MutableState<List<CashierPending>>,
    private val campaignIds: androidx.compose.runtime.MutableState<Set<Long>>,
    private val loyaltyProgram: androidx.compose.runtime.MutableState<Long?>,
    private val customer: androidx.compose.runtime.MutableState<CashierOption?>,
    private val store: androidx.compose.runtime.MutableState<CashierPendingStore?>,
    private val warehouse: MutableLongState,
    private val payment: MutableIntState,
    private val register: MutableLongState,
    private val rows: androidx.compose.runtime.MutableState<List<CashierRow>>,
    private val loyaltyUnits: androidx.compose.runtime.MutableState<String>,
    private val mixedAmounts: androidx.compose.runtime.MutableState<Map<Int, String>>,
    private val commercialOptions: androidx.compose.runtime.MutableState<CashierQuote?>,
    private val coroutine: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val scanning: androidx.compose.runtime.MutableState<Boolean>,
    private val choosingProduct: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The navigation-bar and keyboard inset paddings come before the fixed 16 dp, so the bar
        // stays clear of the system navigation bar and of an open soft keyboard, with the 16 dp as
        // inner spacing.
        Row(Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Toplam", style = MaterialTheme.typography.labelMedium)
                // Shows the dash when there is no quote yet or the quote has no grand total.
                // Otherwise cashierMoney formats the amount.
                Text(quote.value?.grandTotal?.let { cashierMoney(it) } ?: "—", style = MaterialTheme.typography.titleLarge)
            }
            // All six checks must hold. For example, an editable sale with a customer and
            // warehouse 3 but an empty rows list gives false, and so does warehouse 0 with rows
            // present. Neither canQuote nor an existing quote is part of this check; both only go
            // to the action.
            val canSubmit = editable && !scanning.value && !choosingProduct.value && customer.value != null && warehouse.longValue > 0L && rows.value.isNotEmpty()
            // A new CashierQuoteAction is created on each recomposition of this row, from the
            // handles this instance holds. busy and error go to the action but play no part in the
            // enabled check.
            CashierButton(
                onClick = CashierQuoteAction(
                    canQuote = canQuote,
                    showPayment = showPayment,
                    quote = quote,
                    mixed = mixed,
                    mode = mode,
                    pendingSales = pendingSales,
                    campaignIds = campaignIds,
                    loyaltyProgram = loyaltyProgram,
                    customer = customer,
                    store = store,
                    warehouse = warehouse,
                    payment = payment,
                    register = register,
                    rows = rows,
                    loyaltyUnits = loyaltyUnits,
                    mixedAmounts = mixedAmounts,
                    commercialOptions = commercialOptions,
                    coroutine = coroutine,
                    busy = busy,
                    error = error
                ),
                enabled = canSubmit,
                primary = true,
                content = { Text("Tahsilat ekranına geç", style = MaterialTheme.typography.titleMedium) }
            )
        }
    }
}
