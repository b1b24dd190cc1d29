/*
 * Supplies the item composables, key and click handler used to build the sales personnel accounts
 * list, which shows either personnel rows or one person's ledger rows followed by cash movements.
 * Rows are Gson objects read through sId and sText. Selection, retry and the ledger reversal never
 * act directly: each one only writes into MutableState values the caller owns, and the caller
 * reacts to those changes.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

// The rows of the sales personnel accounts list in its LazyContent form (SalesPersonnelAccountsLazyContent.kt).

@Composable
fun MessageItem(message: String) = Text(message, color = MaterialTheme.colorScheme.primary)

@Composable
fun LazyItemScope.ErrorItem(message: String, refresh: MutableIntState) {
    Column {
        ErrorBanner(message)
        // Retrying only increments the shared counter; what reloads, and how, is decided by
        // whoever reads refresh.
        TextButton({ refresh.intValue += 1 }) { Text("Tekrar dene") }
    }
}

@Composable
fun LoadingItem() = LinearProgressIndicator()

@Composable
fun AccountHeaderItem(query: MutableState<String>, personnelId: Long?) =
    OutlinedTextField(query.value, { query.value = it }, label = { Text(if (personnelId == null) "Personel ara" else "Hareket ara") }, singleLine = true)

@Composable
fun EmptyAccountsItem() = Text("Satış personeli hesabı bulunmuyor.")

/**
 * Rows are keyed by personnelId, so each personnel row must carry a distinct one for the lazy
 * list.
 */
val personnelKey: (JsonObject) -> Any = { sId(it, "personnelId") }

fun selectPersonnel(row: JsonObject, selected: MutableState<Long?>) { selected.value = sId(row, "personnelId") }

@Composable
fun PersonnelHeadline(row: JsonObject) = PersonnelNameText(row)()

@Composable
fun PersonnelSupporting(row: JsonObject) = PersonnelBalanceText(row)()

@Composable
fun LedgerHeadline(row: JsonObject) = RowKindText(row)()

/**
 * A blank date or note is dropped before joining, so a row with only a note shows just the note,
 * with no stray separator.
 */
@Composable
fun LedgerSupporting(row: JsonObject) = Text(listOf(sText(row, "date"), sText(row, "note")).filter(String::isNotBlank).joinToString(" · "))

/**
 * The amount, and a reversal offer for rows that can still be reversed.
 */
@Composable
fun LedgerTrailing(row: JsonObject, movement: MutableState<String>, action: MutableState<String>) {
    Column {
        Text("${sText(row, "amountTry")} TL")
        // Only rows with a nonzero id offer a reversal. The click records the row's id as text and
        // the "reverse" action in the caller's state, and leaves the reversal itself to the
        // caller.
        if (sId(row, "id") != 0L) TextButton({ movement.value = sText(row, "id"); action.value = "reverse" }) { Text("Geri al") }
    }
}

@Composable
fun SalesPersonnelCashSectionHeader() = Text("Nakit hareketleri", style = MaterialTheme.typography.titleMedium)

@Composable
fun LazyItemScope.CashItem(rows: List<JsonObject>, index: Int) {
    val row = rows[index]
    ListItem(
        headlineContent = { Text(sText(row, "description").ifBlank { sText(row, "referenceNumber") }) },
        supportingContent = { Text(sText(row, "date")) },
        trailingContent = { Text("${sText(row, "amountTry")} TL") },
    )
}
