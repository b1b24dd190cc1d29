/*
 * Click handler that only sets the shared creating state to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ProductDefinitionCreateClick(private val creating: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        creating.value = true
    }
}
