/*
 * Each invocation creates a separate nullable Long Compose state whose initial value is null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerFormClassIdState : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf(null)
}
