package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a text state for the number, starting as an empty string.
 */
object DocumentFormScreenNumber : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
