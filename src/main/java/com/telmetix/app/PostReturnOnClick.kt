/*
 * A click handler that writes the given return into returnToPost and does nothing else.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CashierReceiptReturn

internal class PostReturnOnClick(
    private val item: CashierReceiptReturn,
    private val returnToPost: MutableState<CashierReceiptReturn?>
) : Function0<Unit> {
    override fun invoke() {
        returnToPost.value = item
    }
}
