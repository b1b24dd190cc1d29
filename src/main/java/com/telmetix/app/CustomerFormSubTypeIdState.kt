/*
 * Factory whose every call creates a new nullable Compose state starting at null, so separate
 * calls never share one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormSubTypeIdState : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf(null)
}
