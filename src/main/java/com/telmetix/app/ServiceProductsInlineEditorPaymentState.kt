/*
 * Supplies a new Compose integer state that starts at 1 on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorPaymentState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> {
        return mutableStateOf(1)
    }
}
