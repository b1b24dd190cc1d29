/*
 * Callback that adds the captured row's product to the basket through addProduct. It then raises
 * the barcode focus revision by one, so anything observing that counter sees a new value after
 * every add.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierQuote

internal class AddProductAction(
    private val row: CashierRow,
    private val rowsState: MutableState<List<CashierRow>>,
    private val quoteState: MutableState<CashierQuote?>,
    private val errorState: MutableState<String?>,
    private val barcodeFocusRevisionState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        addProduct(rowsState, quoteState, errorState, row.product)
        setBarcodeFocusRevision(
            barcodeFocusRevisionState,
            barcodeFocusRevision(barcodeFocusRevisionState) + 1
        )
    }
}
