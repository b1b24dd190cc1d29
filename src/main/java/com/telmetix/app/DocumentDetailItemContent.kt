/*
 * Renders parts of a document detail screen from Gson objects. The top-level composable draws a
 * dark header card with the uppercased title, a cancellation badge, the first available document
 * number and the customer or supplier name. The class of the same name renders one line item per
 * index, joining its discount, payment term and reward into a single detail row.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.DocumentDetailItemContent(
    d: JsonObject,
    title: String,
    cancelled: Boolean,
    id: Long
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = salesInk)
    ) {
        Column(Modifier.padding(20.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title.uppercase(),
                    color = Color.White.copy(alpha = .65f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.4.sp,
                    modifier = Modifier.weight(1f)
                )
                StatusBadge(cancelled)
            }
            // Shows the first of these number fields that firstText yields. If the result is
            // blank, it falls back to "Belge #" plus the id, for example "Belge #42".
            Text(
                firstText(d, "orderNumber", "number", "collectionNumber", "documentNumber", "supplierInvoiceNumber", "returnNumber").ifBlank { "Belge #$id" },
                color = Color.White,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(top = 10.dp)
            )
            Text(
                firstText(d, "customerName", "supplierName"),
                color = Color.White.copy(alpha = .78f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

internal class DocumentDetailItemContent(
    private val items: List<*>,
    private val document: JsonObject
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index] as JsonObject
        // Each part is null unless its value is positive, so listOfNotNull below drops it. The
        // currency code is read from the parent document, not from the item.
        val discount = doubleOrNull(item, "discount")?.takeIf { it > 0.0 }?.let {
            money(it, text(document, "currencyCode"))
        }
        val paymentTerm = int(item, "paymentTermDays").takeIf { it > 0 }?.let { "$it gün vade" }
        val reward = doubleOrNull(item, "units")?.takeIf { it > 0.0 }?.let { amount ->
            "$amount ${if (int(item, "rewardKind") == 1) "puan" else text(document, "currencyCode")}"
        }
        // Example: discount 5.0, term 30 and units 10.0 with rewardKind 1 give the formatted
        // money, then "30 gün vade", then "10.0 puan", joined by " · ". If no value is positive,
        // the row value is empty.
        DetailRow(
            label = text(item, "name"),
            value = listOfNotNull(discount, paymentTerm, reward).joinToString(" · ")
        )
    }
}
