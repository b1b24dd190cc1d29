/*
 * Factory whose every call creates a new Compose string state starting empty, so separate calls
 * never share one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormTapdkNumberState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
