/*
 * Callback that sets the applied payment type back to zero.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class SalesVisitSalePageResetPayment(private val payment: MutableIntState) : Function0<Unit> { override fun invoke() { payment.intValue = 0 } }
