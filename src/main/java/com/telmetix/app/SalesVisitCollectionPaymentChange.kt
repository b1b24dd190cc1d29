/*
 * Parses the payment text to an int for the payment state; non-numeric text makes toInt throw.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

class SalesVisitCollectionPaymentChange(
    private val payment: MutableIntState
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSalesVisitCollectionPayment(payment, it.toInt())
    }
}
