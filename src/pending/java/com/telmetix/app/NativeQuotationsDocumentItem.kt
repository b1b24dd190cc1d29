/*
 * Renders the item at an index as a text button whose click action and label are built from that
 * JSON item; the action also gets the shared document-preview state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class NativeQuotationsDocumentItem(
    private val items: List<JsonObject>,
    private val document: MutableState<QuotationDocumentPreview?>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The button is off while busy is true, and reading busy.value here redraws it when the
        // flag changes.
        TextButton(
            onClick = NativeQuotationsDocumentAction(item = items[index], document = document),
            enabled = !busy.value,
            content = NativeQuotationsDocumentLabel(item = items[index]),
        )
    }
}
