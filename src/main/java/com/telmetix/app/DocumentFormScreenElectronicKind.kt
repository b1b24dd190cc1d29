/*
 * Creates an Int state for the electronic kind, starting at 1 on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenElectronicKind : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(1)
}
