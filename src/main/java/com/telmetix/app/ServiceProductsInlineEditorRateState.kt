/*
 * Supplies a new Compose string state that starts as the text "1", not a number.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorRateState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("1")
    }
}
