/*
 * Callback that lowers the captured row's quantity by one through changeQuantity, keyed by product
 * id. It then bumps the barcode focus revision by one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierQuote

internal class DecreaseQuantityAction(
    private val row: CashierRow,
    private val rowsState: MutableState<List<CashierRow>>,
    private val quoteState: MutableState<CashierQuote?>,
    private val barcodeFocusRevisionState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Uses the quantity as it was when this action was built: 3 becomes 2, and a row at 1
        // passes 0.
        changeQuantity(rowsState, quoteState, row.product.id, row.quantity - 1)
        setBarcodeFocusRevision(
            barcodeFocusRevisionState,
            barcodeFocusRevision(barcodeFocusRevisionState) + 1
        )
    }
}
