/*
 * Applies a payment type parsed from text and copies it into the selection; non-numeric text
 * throws NumberFormatException.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class SalesVisitSalePagePaymentInput(private val payment: MutableIntState, private val paymentSelection: MutableIntState) : Function1<String, Unit> { override fun invoke(value: String) { payment.intValue = value.toInt(); paymentSelection.intValue = payment.intValue } }
