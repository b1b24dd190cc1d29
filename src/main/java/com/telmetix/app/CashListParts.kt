package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

// Card contents of the cash screen's report and movement lists (CashScreenReportItem, CashScreenSelectableItem,
// ItemCard8, ItemCard12), written from their calls.

/** A field of a list row as text, as the cash lists read "id" and "registerDate". */
internal fun obj(row: JsonObject, key: String): String = text(row, key)

/** A day-end closing: from → to with the handed amount; with the closing permission its report opens. */
@Composable
internal fun CashScreenReportContent(report: JsonObject, currency: String, canClose: Boolean, reportId: MutableState<String>) = Column(Modifier.padding(12.dp)) {
    DetailRow("${text(report, "from")} → ${text(report, "to")}", "${text(report, "amount")} $currency")
    if (canClose) com.telmetix.design.KobiOutlinedButton({ reportId.value = text(report, "id") }) { Text("Gün sonu raporu") }
}

/** A register's day report to choose: its register and day. */
@Composable
internal fun CashScreenCardContent(report: JsonObject) = Column(Modifier.padding(16.dp)) {
    Text(text(report, "name").ifBlank { text(report, "cashRegisterName") }, style = MaterialTheme.typography.titleSmall)
    Text(text(report, "registerDate"), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A movement: its description, day and amount. */
@Composable
internal fun CashMovementCardContent(item: JsonObject, currency: String) = Column(Modifier.padding(12.dp)) {
    Text(text(item, "description").ifBlank { text(item, "kind") }, style = MaterialTheme.typography.titleSmall)
    DetailRow(text(item, "created"), "${text(item, "amount")} $currency")
}

/** A closing's line: its title and amount. */
@Composable
internal fun ClosingLineCardContent(item: JsonObject, currency: String) = Column(Modifier.padding(12.dp)) {
    DetailRow(text(item, "title").ifBlank { text(item, "name") }, "${text(item, "amount")} $currency")
}
