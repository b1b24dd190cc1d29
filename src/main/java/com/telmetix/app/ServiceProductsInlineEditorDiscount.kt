/*
 * Supplies a new Compose string state that starts as an empty string on every call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorDiscount : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
