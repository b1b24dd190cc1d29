/*
 * Callable that writes each typed collection amount string into the amount state as is.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SalesVisitCollectionAmountChange(
    private val amount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSalesVisitCollectionAmount(amount, it)
    }
}
