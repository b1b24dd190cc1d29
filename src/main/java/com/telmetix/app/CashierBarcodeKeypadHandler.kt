package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Applies a keypad edit to the current barcode text. */
internal class CashierBarcodeKeypadHandler(
    private val barcodeText: MutableState<String>
) : (((String) -> String) -> Unit) {
    /**
     * The edit receives the current text and its result replaces it wholesale.
     */
    override fun invoke(edit: (String) -> String) {
        barcodeText.value = edit(barcodeText.value)
    }
}
