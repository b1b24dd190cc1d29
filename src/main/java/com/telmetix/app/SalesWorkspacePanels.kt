/*
 * Renders three sales workspace panels in Compose: vehicle stock, the cash box with its
 * transactions, and the personnel ledger. Each panel keeps its search text and filter choice in
 * remembered state. On every recomposition it filters, and for cash and ledger also sorts, the
 * incoming JsonObject rows, then shows summary cards and one card per row. In the stock and cash
 * panels, tapping a card stores that row in a remembered holder, which opens a detail dialog; both
 * the dialog's dismiss and its close button go through a `SelectionClear` call on that holder. The
 * private `recent` check limits cash and ledger rows by Istanbul local date.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId

// Zero days disables the date filter; dates that fail to parse are filtered out.
private fun recent(date: String, days: Int): Boolean = days == 0 || runCatching {
    // Only the first ten characters are parsed, so a value with a time part after the ISO date
    // still parses. "Today" is taken in the Europe/Istanbul zone, not the device zone.
    val parsed = LocalDate.parse(date.take(10)); val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
    // The window includes both ends: with days 30 it covers today and the 30 days before it, 31
    // calendar days in all. Any future date is rejected.
    !parsed.isBefore(today.minusDays(days.toLong())) && !parsed.isAfter(today)
}.getOrDefault(false)

@Composable
fun SalesVehicleStockPanel(rows: List<JsonObject>) {
    var query by remember { mutableStateOf("") }; var condition by remember { mutableStateOf("0") }
    // The raw holder is kept next to the delegated var so it can be passed to the selection-clear
    // call below.
    val selected = remember { mutableStateOf<JsonObject?>(null) }; var detail by selected
    // Condition "0" means all. Otherwise the `sId` value is compared as text, so choice "2"
    // matches a condition of 2.
    val shown = rows.filter { (condition == "0" || sId(it, "condition").toString() == condition) && sfMatches(it, query, "productCode", "productName") }
    Text("Araç stokları", style = MaterialTheme.typography.titleLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Distinct productId values are counted over all rows, not the filtered ones. Three rows
        // of two products give 2 here and 3 in the next card.
        SalesSummary("Ürün çeşidi", rows.map { sId(it, "productId") }.toSet().size.toString(), Modifier.weight(1f))
        SalesSummary("Stok satırı", rows.size.toString(), Modifier.weight(1f))
    }
    SalesSearch(query, { query = it }, "Ürün adı veya kodu ara", "sales.stock.search")
    // The options are "Tümü" plus codes 1 to 4, each labelled through `sfCondition`.
    SalesChoice("Durum", condition, listOf("0" to "Tümü") + (1L..4L).map { it.toString() to sfCondition(it) }, { condition = it })
    // The column header appears only when at least one row survives the filter.
    if (shown.isNotEmpty()) VehicleStockRow("Ürün kodu", "Ürün adı", "Durum", "Miktar", true)
    shown.forEach { row ->
        Card(Modifier.fillMaxWidth().clickable { detail = row }) {
            // `stripTrailingZeros` turns 5.000 into 5, and `toPlainString` keeps 10 from showing
            // as 1E+1 after stripping.
            VehicleStockRow(sText(row, "productCode"), sText(row, "productName"), sfCondition(sId(row, "condition")), sDecimal(row, "quantity").stripTrailingZeros().toPlainString() + " " + sText(row, "unitSymbol"))
        }
    }
    if (shown.isEmpty()) Text("Bu görünümde stok bulunmuyor.")
    detail?.let {
        // Unlike the list row, the dialog shows the raw quantity text without stripping zeros.
        AppAlertDialog(SalesVehicleStockPanelSelectionClear(selected), confirmButton = { KobiTextButton(SalesVehicleStockPanelSelectionClear(selected)) { Text("Kapat") } }, title = { Text("Stok detayı") }, text = { Column { Text(sText(it, "productName")); Text("Kod: ${sText(it, "productCode")}"); Text("Durum: ${sfCondition(sId(it, "condition"))}"); Text("Miktar: ${sText(it, "quantity")} ${sText(it, "unitSymbol")}") } })
    }
}

/**
 * The header flag switches the padding and text style. The same column weights keep header cells
 * aligned with data cells.
 */
@Composable
private fun VehicleStockRow(code: String, name: String, condition: String, quantity: String, header: Boolean = false) = Row(
    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = if (header) 4.dp else 12.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
) { val style = if (header) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodySmall
    Text(code, Modifier.weight(1.1f), style = style); Text(name, Modifier.weight(2f), style = if (header) style else MaterialTheme.typography.titleSmall)
    Text(condition, Modifier.weight(1f), style = style); Text(quantity, Modifier.weight(1f), textAlign = TextAlign.End, style = style)
}

@Composable
fun SalesCashPanel(cash: JsonObject) {
    var query by remember { mutableStateOf("") }; var days by remember { mutableStateOf("0") }
    // Rows are ordered by the date text in descending lexical order, and rows with the same date
    // text are ordered by descending id.
    val byNewest = compareByDescending<JsonObject> { sText(it, "date") }.thenByDescending<JsonObject> { sId(it, "id") }
    // The `days` choice string is turned into an Int for `recent`. Filtering runs before sorting.
    val rows = sRows(cash, "transactions").filter { recent(sText(it, "date"), days.toInt()) && sfMatches(it, query, "description", "referenceNumber", "date", "relatedPartyName") }.sortedWith(byNewest)
    val selected = remember { mutableStateOf<JsonObject?>(null) }; var detail by selected
    Text("Nakit kasa ve hareketleri", style = MaterialTheme.typography.titleLarge)
    // This figure comes from the cash object's balance, not from the listed rows, so filters do
    // not change it.
    SalesSummary("Teslim etmeniz gereken nakit", sfMoney(sDecimal(cash, "balance")), Modifier.fillMaxWidth())
    Text("Nakit bakiyesi tüm hareketleri kapsar. Personel cari borcu ayrı izlenir.", style = MaterialTheme.typography.bodySmall)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Both totals add up only the rows left after the date and search filters.
        SalesSummary("Listelenen giriş", sfMoney(rows.fold(BigDecimal.ZERO) { total, row -> total.add(sDecimal(row, "credit")) }), Modifier.weight(1f))
        SalesSummary("Listelenen çıkış", sfMoney(rows.fold(BigDecimal.ZERO) { total, row -> total.add(sDecimal(row, "debit")) }), Modifier.weight(1f))
    }
    SalesChoice("Tarih", days, listOf("0" to "Tümü", "30" to "Son 30 gün", "90" to "Son 90 gün"), { days = it })
    SalesSearch(query, { query = it }, "Açıklama veya belge numarası ara", "sales.cash.search")
    rows.forEach { row ->
        Card(Modifier.fillMaxWidth().clickable { detail = row }) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The sign depends only on credit, and the amount is credit plus debit. A row with
                // credit 0 and debit 250 shows "−" before 250.
                Row(verticalAlignment = Alignment.Top) { Text(sText(row, "description").ifBlank { "Nakit hareketi" }, Modifier.weight(1f)); val credit = sDecimal(row, "credit"); Text((if (credit.signum() > 0) "+" else "−") + sfMoney(credit.add(sDecimal(row, "debit")))) }
                Text("${sfDate(sText(row, "date"))} · ${sText(row, "referenceNumber")}", style = MaterialTheme.typography.bodySmall); Text("Bakiye: ${sfMoney(sDecimal(row, "runningBalance"))}", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    if (rows.isEmpty()) Text("Bu görünümde kasa hareketi yok.")
    detail?.let { AppAlertDialog(SalesCashPanelSelectionClear(selected), confirmButton = { KobiTextButton(SalesCashPanelSelectionClear(selected)) { Text("Kapat") } }, title = { Text("Kasa hareketi") }, text = { Column { Text(sText(it, "description")); Text("Belge: ${sText(it, "referenceNumber")}"); Text("Tarih: ${sfDate(sText(it, "date"))}"); Text("Giriş: ${sfMoney(sDecimal(it, "credit"))}"); Text("Çıkış: ${sfMoney(sDecimal(it, "debit"))}"); Text("Bakiye: ${sfMoney(sDecimal(it, "runningBalance"))}") } }) }
}

@Composable
fun SalesPersonnelLedgerPanel(account: JsonObject, rows: List<JsonObject>) {
    var query by remember { mutableStateOf("") }; var days by remember { mutableStateOf("0") }
    // Ledger rows are sorted by date text alone, with no tie-breaker, and their cards are not
    // clickable.
    val shown = rows.filter { recent(sText(it, "date"), days.toInt()) && sfMatches(it, query, "note", "date") }.sortedByDescending { sText(it, "date") }
    Text("Personel cari hesabı", style = MaterialTheme.typography.titleLarge)
    // The balance is read from the account object, independent of the filtered rows.
    SalesSummary("Personel cari bakiyesi", sfMoney(sDecimal(account, "accountBalanceTry")), Modifier.fillMaxWidth())
    Text("Pozitif bakiye personelin borcudur. Stok eksiği yönetici onayıyla maliyetinden işlenir.", style = MaterialTheme.typography.bodySmall)
    SalesChoice("Tarih", days, listOf("0" to "Tümü", "30" to "Son 30 gün", "90" to "Son 90 gün"), { days = it })
    SalesSearch(query, { query = it }, "Cari hareket ara", "sales.ledger.search")
    shown.forEach {
        Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) { Text(sfMoney(sDecimal(it, "signedAmountTry")), style = MaterialTheme.typography.titleSmall); Text(sText(it, "note")); Text(sfDate(sText(it, "date")), style = MaterialTheme.typography.bodySmall) } }
    }
    if (shown.isEmpty()) Text("Bu görünümde personel cari hareketi yok.")
}
