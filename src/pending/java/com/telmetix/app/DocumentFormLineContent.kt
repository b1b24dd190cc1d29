/*
 * Draws one document line in two parts: first a DocumentLineEditor fed with the current values of
 * the shared form state, then a card summarising the line with its product, quantity and price.
 * The editor's callbacks and the card's click and button handlers are all built from the same
 * MutableState holders. These holders are lines, products, addingProductLine and
 * editingProductLine, so the editor and the summary act on one shared state. Each value is read
 * again on every composition, so the card shows whatever those holders hold at that moment.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

internal class DocumentFormLineContent(
    private val kind: DocumentKind,
    private val line: DocumentLineState,
    private val isPurchaseReturn: Boolean,
    private val lines: MutableState<List<DocumentLineState>>,
    private val sourceServiceTicketId: Long?,
    private val products: MutableState<List<JsonObject>>,
    private val places: MutableState<List<JsonObject>>,
    private val partyId: MutableState<Long>,
    private val date: MutableState<String>,
    private val paymentMethod: MutableState<Int>,
    private val currencyCode: MutableState<String>,
    private val exchangeRate: MutableState<String>,
    private val sourceInvoiceId: MutableState<Long?>,
    private val quickOptions: MutableState<JsonObject?>,
    private val addingProductLine: MutableState<Boolean>,
    private val editingProductLine: MutableState<DocumentLineState?>,
    private val catalogPrices: MutableState<Map<Long, String>>,
) {
    @Composable
    operator fun invoke() {
        // Each argument is the .value read during this composition, so the editor gets a snapshot.
        // convertedFromInvoice is true only while sourceInvoiceId holds a non-null id. The change
        // and remove callbacks are built around the same lines holder the delete button uses.
        DocumentLineEditor(
                kind = kind,
                line = line,
                products = products.value,
                warehouses = places.value,
                partyId = partyId.value,
                documentDate = date.value,
                paymentMethod = paymentMethod.value,
                currencyCode = currencyCode.value,
                exchangeRate = exchangeRate.value,
                isPurchaseReturn = isPurchaseReturn,
                convertedFromInvoice = sourceInvoiceId.value != null,
                quickOptions = quickOptions.value,
                onProductsChanged = productsChangeAction(products),
                onChange = linesChangeAction(lines),
                onRemove = lineEditAction(lines, line),
                sourceServiceTicketId = sourceServiceTicketId,
                false
            )
        Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets this column take the row width left over by the two icon
                // buttons, so most of the card is the click target for selecting the line.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = selectProductLine(line, addingProductLine, editingProductLine))
                        .padding(vertical = 8.dp)
                ) {
                    // The product is found by comparing each entry's "id" with line.productId.
                    // When nothing matches, including when products is empty, the title falls back
                    // to the fixed label.
                    val product = products.value.firstOrNull { long(it, "id") == line.productId }
                    Text(product?.let { selectionTitle(it) } ?: "Ürün satırı")
                    Text(
                        "Miktar: ${line.quantity}",
                        color = dashboardMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // An already resolved unit price takes precedence over parsing the typed
                    // unitPrice text. For example, a null resolvedUnitPrice makes the typed text
                    // be parsed instead.
                    val unitPrice = line.resolvedUnitPrice ?: decimalOrNull(line.unitPrice)
                    // Without a unit price on the line, fall back to the catalog price text.
                    val priceText = if (unitPrice == null) {
                        // This can still be null when the catalog map has no entry for the
                        // product, and then no price row is drawn.
                        catalogPrices.value[line.productId]
                    } else {
                        val unitText = "Birim: ${money(unitPrice, currencyCode.value)}"
                        // With both a unit price and a line total, the text reads "Birim: … ·
                        // Toplam: …", both formatted in the current currency. Without a line
                        // total, only the unit part is shown.
                        line.lineTotal?.let { "$unitText · Toplam: ${money(it, currencyCode.value)}" } ?: unitText
                    }
                    if (priceText != null) {
                        Text(
                            priceText,
                            color = dashboardHighlight,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // Edit works through the adding and editing holders, while delete works only on
                // the lines list.
                IconButton(
                    onClick = editProductLineAction(line, addingProductLine, editingProductLine),
                    content = editIconContent
                )
                IconButton(
                    onClick = deleteProductLineAction(lines, line),
                    content = deleteIconContent
                )
            }
        }
    }
}
