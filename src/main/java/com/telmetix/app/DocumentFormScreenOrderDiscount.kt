package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a text state for the order discount, held as text unlike the Double document discount.
 */
object DocumentFormScreenOrderDiscount : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
