/*
 * Shows an optional picker for the source purchase invoice and, once one is chosen, a button that
 * removes it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.telmetix.design.KobiTextButton

internal class MainActivityKt_DocumentFormScreen_14_1_4(
    private val sourceInvoiceId: MutableState<Long?>,
    private val lines: MutableState<List<DocumentLineState>>,
    private val sourceInvoices: MutableState<List<com.google.gson.JsonObject>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // When no source is chosen, the picker receives 0L as its selected id.
            JsonPicker("Kaynak alış faturası (isteğe bağlı)", sourceInvoices.value, sourceInvoiceId.value ?: 0L, allowClear = true, onSelected = { sourceInvoiceId.value = it })
            // Removing the source also empties every document line, not just the selection. The
            // button is hidden when no source is set.
            if (sourceInvoiceId.value != null) KobiTextButton(onClick = {
                sourceInvoiceId.value = null
                lines.value = emptyList()
            }) { Text("Kaynağı kaldır") }
        }
    }
}
