/*
 * Supplies a fresh Compose string state for the first name, starting empty.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SupplierFormFirstNameState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
