package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a text state for the row version, starting as an empty string.
 */
object DocumentFormScreenRowVersion : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
