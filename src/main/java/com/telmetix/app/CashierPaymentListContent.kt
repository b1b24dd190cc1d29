/*
 * Adds the payment section's items to a lazy list by passing its customer, warehouse, register and
 * quote state, the available options and the editable flag unchanged to paymentSection.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableLongState

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote

/**
 * The state parameters are references to the caller's own state objects. editable stays fixed for
 * the life of the instance.
 */
internal class CashierPaymentListContent(
    private val available: CashierOptions,
    private val editable: Boolean,
    private val customer: androidx.compose.runtime.MutableState<CashierOption?>,
    private val choosingCustomer: androidx.compose.runtime.MutableState<Boolean>,
    private val creatingCustomer: androidx.compose.runtime.MutableState<Boolean>,
    private val warehouse: MutableLongState,
    private val quote: androidx.compose.runtime.MutableState<CashierQuote?>,
    private val register: MutableLongState
) {
    /**
     * Called with the LazyListScope of the screen's list. It adds only what paymentSection adds.
     */
    operator fun invoke(lazyColumn: LazyListScope) {
        paymentSection(
            lazyColumn = lazyColumn,
            editable = editable,
            customer = customer,
            choosingCustomer = choosingCustomer,
            creatingCustomer = creatingCustomer,
            warehouse = warehouse,
            quote = quote,
            register = register,
            available = available
        )
    }
}
