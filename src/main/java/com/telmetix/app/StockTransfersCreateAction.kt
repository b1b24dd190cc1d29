/*
 * A callable action that opens creation by setting the shared creating flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class StockTransfersCreateAction(
    private val creating: MutableState<Boolean>,
): () -> Unit {
    override operator fun invoke() {
        creating.value = true
    }
}
