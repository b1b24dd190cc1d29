/*
 * Factory whose every call creates a new Compose state holding 1, so separate calls never share
 * one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormSalesChannelState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(1)
}
