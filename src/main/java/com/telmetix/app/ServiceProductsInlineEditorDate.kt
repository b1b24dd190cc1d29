/*
 * Supplies a new Compose string state seeded with today's local date in ISO text, read once per
 * call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object ServiceProductsInlineEditorDate : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf(LocalDate.now().toString())
    }
}
