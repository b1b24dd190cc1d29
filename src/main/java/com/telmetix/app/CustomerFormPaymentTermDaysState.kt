/*
 * Each invocation creates a new Compose Int state whose starting value is 0.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormPaymentTermDaysState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
