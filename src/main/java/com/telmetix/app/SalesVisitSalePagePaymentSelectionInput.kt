/*
 * Stores a parsed payment choice as the pending selection only; non-numeric text throws.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class SalesVisitSalePagePaymentSelectionInput(private val paymentSelection: MutableIntState) : Function1<String, Unit> { override fun invoke(value: String) { paymentSelection.intValue = value.toInt() } }
