/*
 * Each invocation creates a new Compose Long state whose starting value is 0L.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CustomerFormPriceListIdState : () -> MutableState<Long> {
    override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}
