package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.sId

/**
 * In the filter, && binds tighter than ||, so the same-customer match counts only for documents
 * dated today.
 */
@Composable
fun SalesVisitDocumentsPage(visitKey: String, customer: JsonObject, permissions: Set<String>, back: () -> Unit, changed: () -> Unit) {
    // Documents of this visit, or of the same customer dated today.
    val all = visitDocuments(permissions).filter { it.visitKey.equals(visitKey, ignoreCase = true) || it.customerId == customer.sId("customerId") && it.visitDate == FieldDayStore.today() }
    // Keyed on visitKey, so opening another visit starts back at the list.
    var selected by remember(visitKey) { mutableStateOf<String?>(null) }
    // A selected document replaces the list. Its back action clears the selection instead of
    // leaving the page.
    if (selected != null) SalesVisitDocumentPage(selected!!, customer, permissions, { selected = null }, changed) else SalesFieldPage("Dokümanlar", back) {
        LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text("Tahsilat dokümanları", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary) }
            if (all.isEmpty()) item { EmptyPanel("Mevcut ziyarete ait doküman yok.") }
            // Only the "ORTAK_IPTAL" status gets its own label; every other status is shown as
            // stored.
            items(all) { document ->
                OutlinedCard(onClick = { selected = document.operation }, Modifier.fillMaxWidth()) { Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(document.number, fontWeight = FontWeight.Bold); Text("${document.visitDate} · ${document.title} · ${sfMoney(document.amount)}", maxLines = 1, overflow = TextOverflow.Ellipsis) }; StateChip(if (document.status == "ORTAK_IPTAL") "Ortak vazgeçildi" else document.status) } }
            }
        }
    }
}

/**
 * Numbers over 16 characters keep the first 3 and last 7 around an ellipsis, so a 20-character
 * number shows as 11 characters. A blank number of 16 characters or fewer shows as "—".
 */
fun compactVisitNumber(number: String): String = if (number.length > 16) "${number.take(3)}…${number.takeLast(7)}" else number.ifBlank { "—" }

@Composable
fun VisitDocumentColumns(date: String, document: String, amount: String, cancelled: Boolean = false, printed: Boolean = false) {
    // The weights .35, .43 and .22 add up to 1, so the three columns fill the row.
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
        Text(date, Modifier.weight(.35f), style = MaterialTheme.typography.labelSmall, maxLines = 1)
        Row(Modifier.weight(.43f), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
            // The number takes the remaining width and is cut with an ellipsis, so the 14dp icons
            // are never pushed out.
            Text(document, Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
            if (cancelled) Icon(Icons.Rounded.Close, "İptal edildi", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.error)
            if (printed) Icon(Icons.Rounded.Print, "Yazdırıldı", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Text(amount, Modifier.weight(.22f), textAlign = TextAlign.End, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}
