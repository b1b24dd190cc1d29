/*
 * Each invocation creates a separate nullable String Compose state whose initial value is null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CustomerFormPendingWriteState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
