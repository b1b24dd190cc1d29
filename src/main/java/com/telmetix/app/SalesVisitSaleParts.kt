/*
 * Small wrappers around the sale page's remembered states, plus the callbacks and rows the page
 * uses, so the page passes state objects instead of values. The payment flow runs through these
 * states in order. paymentSelectionCallback sets only the pending input. cashSaveAction copies
 * that input into payment, which either opens the collection page (1 or 2) or opens the
 * confirmation (3). paymentChoiceCallback writes both states. payAction resets payment to 0.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import androidx.compose.ui.unit.dp
import java.math.BigDecimal

// State reads, callbacks and rows of the visit's sale page (SalesVisitSalePage.kt, SalesVisitSalePage*.kt).

internal fun quantity(quantities: MutableState<Map<Long, String>>, product: JsonObject): BigDecimal? = quantities.quantity(product)
internal fun price(prices: List<JsonObject>, product: JsonObject): BigDecimal = prices.price(product)
internal fun available(stock: List<JsonObject>, product: JsonObject): BigDecimal = stock.available(product)
/**
 * These five aliases each delegate to quantity, price or available, so they return exactly what
 * those return.
 */
internal fun salesVisitSalePageQuantity(quantities: MutableState<Map<Long, String>>, product: JsonObject) = quantity(quantities, product)
internal fun salesVisitSalePagePrice(prices: List<JsonObject>, product: JsonObject) = price(prices, product)
internal fun salesVisitSalePageAvailable(stock: List<JsonObject>, product: JsonObject) = available(stock, product)
internal fun saleQuantityOf(quantities: MutableState<Map<Long, String>>, product: JsonObject) = quantity(quantities, product)
internal fun salePriceOf(prices: List<JsonObject>, product: JsonObject) = price(prices, product)
internal fun List<JsonObject>.jsonRows(): JsonArray = com.telmetix.app.data.jsonRows(this)

/**
 * The page passes only the search-filtered products here, so only matching rows are drawn.
 * SalesVisitSalePageList returns a function that is applied to this list scope.
 */
internal fun LazyListScope.salesVisitLines(visible: List<JsonObject>, quantities: MutableState<Map<Long, String>>, prices: List<JsonObject>, stock: List<JsonObject>, profile: JsonObject) =
    SalesVisitSalePageList(visible, quantities, prices, stock, profile)(this)

/**
 * A non-null value makes the sale page show the saved document page instead of its own content.
 */
internal fun pendingDocument(saved: MutableState<String?>): String? = saved.value
internal fun collectedText(state: MutableState<String>): String = state.value
/**
 * The text is stored as typed. The page parses it with 2 decimals, and an unparseable entry yields
 * null, which fails paymentValid.
 */
internal fun collectedChangeCallback(state: MutableState<String>): (String) -> Unit = { state.value = it }
internal fun queryText(state: MutableState<String>): String = state.value
internal fun queryChangeCallback(state: MutableState<String>): (String) -> Unit = { state.value = it }
internal fun errorMessage(state: MutableState<String?>): String? = state.value
internal fun confirming(state: MutableState<Boolean>): Boolean = state.value
/**
 * This opens the confirmation dialog, which the page draws over whichever page branch is active.
 */
internal fun confirmAction(state: MutableState<Boolean>): () -> Unit = { state.value = true }
internal fun dismissConfirm(state: MutableState<Boolean>): () -> Unit = { state.value = false }
/**
 * The page labels 1 as cash, 2 as card and 3 as open account. A value of 0 means no payment step
 * is active.
 */
internal fun paymentValue(payment: MutableIntState): Int = payment.intValue
/**
 * Only payment is reset and selectingPayment is left unchanged. From the collection page this
 * therefore returns to the payment type choice, not to the product list.
 */
internal fun payAction(payment: MutableIntState): () -> Unit = { setPayment(payment, 0) }
internal fun setSelectingPayment(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun paymentSelectionValue(input: MutableIntState): Int = input.intValue
/**
 * Non-numeric text becomes 0. The page shows 0 as "Seçin" and disables its save button for it.
 */
internal fun paymentSelectionCallback(input: MutableIntState): (String) -> Unit = { input.intValue = it.toIntOrNull() ?: 0 }

/**
 * Choosing cash or card on the collection page keeps the chosen type on both states.
 */
internal fun paymentChoiceCallback(payment: MutableIntState, input: MutableIntState): (String) -> Unit = {
    val value = it.toIntOrNull() ?: 0
    payment.intValue = value
    input.intValue = value
}

/**
 * Open account (3) goes straight to the confirmation; cash and card open the collection page
 * with the invoice total filled in.
 */
internal fun cashSaveAction(gross: BigDecimal, collected: MutableState<String>, input: MutableIntState, payment: MutableIntState, error: MutableState<String?>, confirming: MutableState<Boolean>): () -> Unit = {
    error.value = null
    payment.intValue = input.intValue
    if (input.intValue == 3) confirming.value = true else collected.value = gross.toPlainString()
}

/**
 * Leaving the product list for the payment type choice; the keyboard is closed first.
 */
internal fun saveAction(focus: FocusManager, selectingPayment: MutableState<Boolean>): () -> Unit = {
    focus.clearFocus()
    selectingPayment.value = true
}

/**
 * This forwards every argument to SalesVisitSalePageSaveAction. gross, collected and priced are
 * the values computed in the composition that built the dialog.
 */
internal fun confirmSaleAction(
    customer: JsonObject, permissions: Set<String>, changed: () -> Unit, confirming: MutableState<Boolean>, priced: List<JsonObject>,
    gross: BigDecimal, collected: BigDecimal?, quantities: MutableState<Map<Long, String>>, prices: List<JsonObject>,
    payment: MutableIntState, saved: MutableState<String?>, error: MutableState<String?>,
) = SalesVisitSalePageSaveAction(customer, permissions, changed, confirming, priced, gross, collected, quantities, prices, payment, saved, error)

/**
 * This draws one product row: a text column on the left and the amount control on the right. A
 * null price is shown as "Fiyat yok" instead of an amount.
 */
@Composable
internal fun ProductRowContent(productText: String, stockText: String, amountControl: @Composable () -> Unit, price: BigDecimal?) {
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
        // weight(1f) gives the text column whatever width the amount control leaves free.
        Column(Modifier.weight(1f)) {
            Text(productText)
            Text("$stockText · ${price?.let(::sfMoney) ?: "Fiyat yok"}", style = MaterialTheme.typography.labelSmall)
        }
        // The control keeps its own width at the row's end and is vertically centred with the
        // text.
        amountControl()
    }
}

