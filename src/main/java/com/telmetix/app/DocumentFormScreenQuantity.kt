package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a text state for the quantity, starting as the text "1".
 */
object DocumentFormScreenQuantity : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("1")
}
