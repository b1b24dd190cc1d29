package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a text state for the loyalty units, starting as an empty string.
 */
object DocumentFormScreenLoyaltyUnits : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
