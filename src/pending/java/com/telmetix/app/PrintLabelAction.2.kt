/*
 * Serves as a click handler that opens the print flow for a label preview. If printLabel throws,
 * it writes a fixed message to the shared error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState

internal class PrintLabelAction(
    private val scope: LazyItemScope,
    private val context: Context,
    private val preview: LabelPreview,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        runCatching { context.printLabel(preview) }.onFailure { error.value = "Yazdırma penceresi açılamadı." }
    }
}
