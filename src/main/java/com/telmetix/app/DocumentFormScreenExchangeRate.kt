/*
 * Creates a text state for the exchange rate, starting as the text "1".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenExchangeRate : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("1")
}
