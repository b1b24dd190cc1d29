/*
 * Supplies a new Compose boolean state that starts false; each call yields a separate holder.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorInitialized : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
