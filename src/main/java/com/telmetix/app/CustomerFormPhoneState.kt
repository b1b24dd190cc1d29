/*
 * Supplies a fresh Compose string state, initially empty, every time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CustomerFormPhoneState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
