/*
 * Each invocation builds a new, independent Compose string state that starts empty.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormFirstNameState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
