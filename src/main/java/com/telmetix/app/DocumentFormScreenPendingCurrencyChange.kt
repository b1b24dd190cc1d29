package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a nullable state for a pending currency change, held as a String, Double, String triple
 * and starting null.
 */
object DocumentFormScreenPendingCurrencyChange : () -> MutableState<Triple<String, Double, String>?> {
    override fun invoke(): MutableState<Triple<String, Double, String>?> = mutableStateOf(null)
}
