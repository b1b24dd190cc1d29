/*
 * Each invocation creates a separate nullable Double Compose state whose initial value is null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormLimitAmountState : () -> MutableState<Double?> {
    override fun invoke(): MutableState<Double?> = mutableStateOf(null)
}
