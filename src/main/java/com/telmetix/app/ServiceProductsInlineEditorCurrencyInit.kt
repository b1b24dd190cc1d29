/*
 * Supplies a new mutable state holding the TRY currency code each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorCurrencyInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("TRY")
}
