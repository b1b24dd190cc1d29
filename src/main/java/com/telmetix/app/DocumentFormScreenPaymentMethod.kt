package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates an Int state for the payment method, starting at 3.
 */
object DocumentFormScreenPaymentMethod : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(3)
}
