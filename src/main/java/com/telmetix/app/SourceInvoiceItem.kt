/*
 * Lets the user choose a source invoice: a private button raises sourceInvoiceOpen, and a class of
 * the same name shows either a search over the invoice list or the stored source number.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

@Composable
private fun SourceInvoiceItem(sourceInvoiceOpen: MutableState<Boolean>, converting: MutableState<Boolean>) {
    KobiOutlinedButton({ SourceInvoiceClick(sourceInvoiceOpen) }, enabled = !converting.value) { Text("Faturadan döndür") }
}

internal class SourceInvoiceItem(
    private val existing: JsonObject?,
    private val invoices: MutableState<List<JsonObject>>,
    private val sourceInvoiceId: MutableState<Long>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Without an existing document the source can still be picked; otherwise its
        // sourceDocumentNumber is shown read-only.
        if (existing == null) {
            // The handler is remembered across recompositions, and the lambda passes the row's id,
            // read with long, into sourceInvoiceId.
            InlineDocumentSearch(invoices.value, sourceInvoiceId.value, "Müşteri adı veya fatura numarası ara", null, remember { SourceInvoiceIdChangeHandler(sourceInvoiceId) }.let { pick -> { row: JsonObject -> pick(long(row, "id")) } })
        } else {
            Text(text = firstText(existing, "sourceDocumentNumber"))
        }
    }
}
