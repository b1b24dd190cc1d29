package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote

// The cashier screen's small state steps, which its row and basket actions share.

internal fun barcodeFocusRevision(state: MutableIntState): Int = state.intValue

/** A new revision moves the focus back to the barcode field. */
internal fun setBarcodeFocusRevision(state: MutableIntState, revision: Int) {
    state.intValue = revision
}

internal fun setQuantityText(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun setConfirmClearBasket(state: MutableState<Boolean>, confirm: Boolean) {
    state.value = confirm
}

/** The product's name with its code, as search results and choices show it. */
internal fun getProductLabel(product: CashierOption): String =
    listOfNotNull(product.name, product.code?.takeIf { it.isNotBlank() }, product.barcode?.takeIf { it.isNotBlank() && it != product.code }).joinToString(" · ")

/** Sets a basket row's quantity; a row at zero leaves the basket. The old quote no longer applies. */
internal fun changeQuantity(rows: MutableState<List<CashierRow>>, quote: MutableState<CashierQuote?>, productId: Long, quantity: Int) {
    rows.value = rows.value.mapNotNull { row -> if (row.product.id != productId) row else row.copy(quantity = quantity).takeIf { quantity > 0 } }
    quote.value = null
}
