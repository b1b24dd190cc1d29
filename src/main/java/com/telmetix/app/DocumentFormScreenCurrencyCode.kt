/*
 * Provides a fresh Compose text state for the currency code, starting as "TRY".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenCurrencyCode : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("TRY")
}
