/*
 * Callback that ends line editing by clearing the shared edited-line state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearEditingProductLine(
    private val editingProductLine: MutableState<DocumentLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        editingProductLine.value = null
    }
}
