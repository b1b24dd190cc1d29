/*
 * Supplies a fresh nullable Double state for the limit amount, starting null, so no amount is set.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SupplierFormLimitAmountState : () -> MutableState<Double?> {
    override fun invoke(): MutableState<Double?> = mutableStateOf<Double?>(null)
}
