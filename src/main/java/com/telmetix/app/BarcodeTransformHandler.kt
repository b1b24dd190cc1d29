package com.telmetix.app

import androidx.compose.runtime.MutableState

// Replaces the barcode input with the result of the given transformation.
internal class BarcodeTransformHandler(
    private val barcodeState: MutableState<String>,
) : ((String) -> String) -> Unit {
    /**
     * The transform gets the current input and its result replaces it.
     */
    override fun invoke(it: (String) -> String) {
        barcodeState.value = it(barcodeState.value)
    }
}
