/*
 * Click action that only sets the shared generatingBarcodes flag; it never clears it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CatalogListGenerateBarcodesAction(
    private val generatingBarcodes: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        generatingBarcodes.value = true
    }
}
