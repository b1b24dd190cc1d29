/*
 * Turns one JSON row into a clickable document card in a lazy list. Each shown field is read with
 * firstText from a list of alternative keys, so rows that name their number, party or amount
 * differently still fill the same card layout. The status label is chosen in priority order, and
 * the values then go to DocumentCardContent.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.DocumentItem(
    items: List<JsonObject>,
    index: Int,
    kind: DocumentKind,
    select: (JsonObject) -> Unit
) {
    // index must be a valid position in items, because the row is read by direct indexing.
    val row = items[index]
    val number = firstText(row, "orderNumber", "number", "collectionNumber", "documentNumber", "supplierInvoiceNumber", "returnNumber")
    val subtitle = firstText(row, "customerName", "supplierName")
    val amount = firstText(row, "grandTotal", "sourceAmount")
    val currency = firstText(row, "currencyCode")
    val statusRaw = int_(row, "status")
    // documentIsCancelled combines the kind, the raw status and the isCancelled flag, with false
    // passed as the flag's fallback.
    val cancelled = documentIsCancelled(kind, statusRaw, bool(row, "isCancelled", false))
    // A record kept on the device shows its sending state; collections only distinguish between cancelled and processed
    val status = if (row.has("syncState")) firstText(row, "syncState") else if (kind == DocumentKind.Collection) {
        if (cancelled) "İptal" else "İşlendi"
    } else {
        // Other kinds get a name derived from the raw status number and the cancellation result.
        documentStatusName(kind, statusRaw, cancelled)
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { select(row) },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = dashboardPanel)
    ) {
        DocumentCardContent(subtitle, row, number, cancelled, status, amount, currency)
    }
}
