package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/** Free-text filter of a document list; it filters loaded rows or feeds the search request. */
@Composable
fun LazyItemScope.DocumentListQueryItem(query: MutableState<String>) {
    SearchField(query.value, { query.value = it }, label = "Belge no, cari veya tutar ara")
}

@Composable
fun LazyItemScope.DocumentListLoadingItem() = PremiumLoading(Modifier.fillMaxWidth())

/** Rows are keyed by id; rows without one fall back to their content. */
val DocumentListRowKey: (JsonObject) -> Any = { row -> row.longOrNull("id") ?: row.toString() }

/** One document card; a tap hands the document's id to select. */
@Composable
fun LazyItemScope.DocumentListItemsContent(row: JsonObject, kind: DocumentKind, select: (Long) -> Unit) {
    DocumentItem(listOf(row), 0, kind) { select(it.long("id")) }
}

@Composable
fun DocumentCardContent(
    subtitle: String,
    row: JsonObject,
    number: String,
    cancelled: Boolean,
    status: String,
    amount: String,
    currency: String,
) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(number.ifBlank { "#" + row.long("id") }, color = Color.White, fontWeight = FontWeight.Bold)
            Text(status, color = if (cancelled) Coral else dashboardHighlight, style = MaterialTheme.typography.labelMedium)
        }
        if (subtitle.isNotBlank()) Text(subtitle, color = dashboardMuted)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(firstText(row, "documentDate", "orderDate", "deliveryDate", "invoiceDate", "returnDate", "collectionDate", "date"), color = dashboardMuted, style = MaterialTheme.typography.bodySmall)
            if (amount.isNotBlank()) Text(money(amount, currency), color = Color.White, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Headline of an order row: its number, or its id while it has none. */
@Composable
fun OrderHeadline(order: JsonObject) = Text(order.text("orderNumber").ifBlank { "#" + order.long("id") })

/** Status chips of a document list; Draft is offered only where documents wait for approval. */
@Composable
fun DocumentFilters(filter: DocumentFilter, allowApproval: Boolean, onFilter: (DocumentFilter) -> Unit) {
    val labels = mapOf(DocumentFilter.All to "Tümü", DocumentFilter.Draft to "Taslak", DocumentFilter.Processed to "İşlendi", DocumentFilter.Cancelled to "İptal")
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        DocumentFilter.entries.filter { allowApproval || it != DocumentFilter.Draft }.forEach { option ->
            FilterChip(selected = filter == option, onClick = { onFilter(option) }, label = { Text(labels.getValue(option)) })
        }
    }
}

/** Opens a customer's collection from its history row. */
internal class OpenCollectionDocument(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("tahsilatlar", row.text("id"))
}

/** Opens a customer's sales return from its history row. */
internal class OpenReturnDocument(private val openDocument: (String, String) -> Unit, private val row: JsonObject) : () -> Unit {
    override fun invoke() = openDocument("satis-iadeleri", row.text("id"))
}
