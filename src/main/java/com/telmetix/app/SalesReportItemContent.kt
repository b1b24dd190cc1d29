/*
 * Builds the lazy-list item lambda that draws one sales report row as a card, and the caller must
 * pass an index within items. A tap writes the row's accountId into selectedDelegate, where the
 * holder of that state can react to it. The tap is enabled only while
 * ApiProvider.currentPermissions contains "Sales.Invoices.View". Optional lines are left out when
 * their field is blank, or when canProfit is false.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

// Row card of the sales report; the row is looked up by its index in the list.
internal fun SalesReportItemContent(
    items: List<JsonObject>,
    selectedDelegate: MutableState<Long?>,
    canProfit: Boolean
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items[index]
    Card(
        modifier = Modifier.clickable(enabled = ApiProvider.currentPermissions.contains("Sales.Invoices.View")) {
            // If the row has no accountId, the tap changes nothing and any earlier selection
            // stays.
            long(item, "accountId")?.let { accountId ->
                selectedDelegate.value = accountId
            }
        },
        colors = CardDefaults.cardColors(containerColor = Surface),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title falls back to documentLabel when documentNumber is blank.
            Text(text(item, "documentNumber").ifBlank { text(item, "documentLabel") }, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Compact("Tarih ${text(item, "documentDate")} | Cari ${text(item, "responsibleCode")}")
            Compact("Ödeme ${text(item, "paymentTypeName")}")
            if (text(item, "warehouseName").isNotBlank()) Compact("Lokasyon ${text(item, "warehouseName")}")
            if (text(item, "stockName").isNotBlank()) Compact(text(item, "stockName"))
            // If quantity is blank, quantityMilliUnits is divided by 1000 and shown with two
            // decimals, so 12500 becomes "12.50". Locale.US keeps the dot as the separator. If
            // both fields are missing, the text is empty.
            Compact("Tür ${text(item, "transactionTypeLabel")} | Miktar ${text(item, "quantity").ifBlank { long(item, "quantityMilliUnits")?.let { "%.2f".format(java.util.Locale.US, it / 1_000.0) }.orEmpty() }}")
            if (canProfit) Compact("Kâr ${money(text(item, "linePreferredCurrencyProfitInBase"), "TRY")} | Maliyet ${money(text(item, "lineCostInBase"), "TRY")}")
            // This hint depends only on accountId, not on the view permission that the click
            // handler also checks.
            if (long(item, "accountId") != null) {
                Text("Cariyi görüntüle →", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
