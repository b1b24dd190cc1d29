/*
 * Filters typed quantity text. Empty input only clears the text, while accepted numbers update
 * both the text and the basket quantity.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierQuote

internal class QuantityTextChangeHandler(
    private val quantityTextState: MutableState<String>,
    private val row: CashierRow,
    private val rowsState: MutableState<List<CashierRow>>,
    private val quoteState: MutableState<CashierQuote?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (value.isEmpty()) {
            setQuantityText(quantityTextState, "")
            return
        }
        // Accepts at most four characters that parse to 1..9999. For example, "007" becomes 7,
        // while "0", "-5" and "12345" are ignored and leave the text and quantity untouched.
        value.toIntOrNull()
            ?.takeIf { value.length <= 4 && it in 1..9999 }
            ?.let {
                setQuantityText(quantityTextState, it.toString())
                changeQuantity(rowsState, quoteState, row.product.id, it)
            }
    }
}
