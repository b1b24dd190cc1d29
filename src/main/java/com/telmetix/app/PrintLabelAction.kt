/*
 * Print click action that passes the preview to printLabel with a fixed job title and reports any
 * failure through errorState.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState

internal class PrintLabelAction(
    private val itemScope: LazyItemScope,
    private val context: Context,
    private val currentPreview: LabelPreview,
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // runCatching catches any Throwable from printLabel, so the click cannot crash; the cause
        // is dropped and one fixed message is shown.
        runCatching {
            printLabel(
                context,
                currentPreview,
                "Satış teklifi",
            )
        }.onFailure {
            errorState.value = "Yazdırma penceresi açılamadı."
        }
    }
}
