/*
 * Builds the pieces of one sale's receipt: the rows of the detail dialog, and an HTML page for a
 * thermal printer. Each small LazyItemScope function places one section as a list item, most by
 * wrapping a piece object and calling its content with the item scope as receiver, so the detail
 * dialog can list the sections in order. cashierPaymentName turns payment codes into names for
 * both the payments section and the HTML footer, and every amount goes through cashierMoney.
 */
package com.telmetix.app

import android.text.TextUtils
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.CashierReceipt
import com.telmetix.app.data.CashierReceiptReturn
import android.content.Context

/** The payment method's name as the cashier shows it; 1 is cash. */
internal fun cashierPaymentName(method: Int): String = when (method) {
    1 -> "Nakit"
    2 -> "Kredi kartı"
    // Any other code shows the mixed label, including the 4 that buildCashierBasket sends when the
    // cashier splits a payment.
    3 -> "Havale"
    else -> "Karma"
}

@Composable
internal fun ColumnScope.CashierDetailSummaryContent(sale: CashierReceipt) {
    Text(sale.documentNumber, style = MaterialTheme.typography.titleMedium)
    CashierValueRow("Tarih", sale.documentDate)
    // The branch row appears only when the receipt carries a branch name.
    sale.branchName?.let { CashierValueRow("Şube", it) }
    // stripTrailingZeros().toPlainString() keeps quantities short and never in exponent form:
    // 2.500 shows as 2.5, and 10, which stripTrailingZeros turns into 1E+1, still shows as 10.
    sale.lines.forEach { CashierValueRow("${it.productName} · ${it.quantity.stripTrailingZeros().toPlainString()} ${it.unitSymbol}", cashierMoney(it.lineTotal)) }
}

@Composable
internal fun LazyItemScope.CashierDetailDialogHeader(sale: CashierReceipt) = with(CashierDetailSummaryItem(sale)) { Content() }

@Composable
internal fun LazyItemScope.CashierDetailDialogDivider() = HorizontalDivider()

@Composable
internal fun LazyItemScope.CashierDetailDialogTotals(sale: CashierReceipt) = with(CashierDetailTotalItem(sale)) { Content() }

@Composable
internal fun LazyItemScope.CashierDetailDialogPayments(sale: CashierReceipt) = CashierSectionCard {
    // A null or empty list of settlement parts means one method for the whole sale, shown by name
    // without an amount; otherwise each part gets its own row with its amount.
    val parts = sale.settlementParts.orEmpty()
    if (parts.isEmpty()) CashierValueRow("Ödeme", cashierPaymentName(sale.paymentMethod))
    else parts.forEach { CashierValueRow(cashierPaymentName(it.method), cashierMoney(it.amount)) }
}

@Composable
internal fun LazyItemScope.CashierDetailDialogPrintActions(error: MutableState<String?>, context: Context, sale: CashierReceipt, posting: MutableState<Boolean>) =
    with(CashierDetailPrintRow(sale, context, error, posting)) { Content() }

@Composable
internal fun LazyItemScope.CashierDetailDialogCorrectionActions(showCorrection: MutableState<Boolean>, showCancellation: MutableState<Boolean>, posting: MutableState<Boolean>) =
    CashierDetailDialogRowButtons(showCorrection, showCancellation, posting)(this)

/**
 * The one return is wrapped in a single-element list and ReturnItemContent renders index 0, so the
 * same piece can show a lone item here.
 */
@Composable
internal fun LazyItemScope.CashierDetailDialogItemContent(
    item: CashierReceiptReturn,
    sale: CashierReceipt,
    returnToPost: MutableState<CashierReceiptReturn?>,
    posting: MutableState<Boolean>,
    refundAmount: MutableState<String>,
    refundError: MutableState<String?>,
    refundOperation: MutableState<String>,
    refundTarget: MutableState<CashierReceiptReturn?>,
) = ReturnItemContent(listOf(item), sale, returnToPost, posting, refundAmount, refundError, refundOperation, refundTarget)(this, 0)

@Composable
internal fun LazyItemScope.CashierDetailDialogErrorText(message: String) = Text(message, color = MaterialTheme.colorScheme.error)

@Composable
internal fun LazyItemScope.CashierDetailDialogErrorBanner(error: MutableState<String?>) = ErrorBanner(error.value.orEmpty())

@Composable
internal fun LazyItemScope.CashierDetailDialogRetryButton(attempt: MutableIntState) = TextButton(onClick = { attempt.intValue++ }) { Text("Tekrar dene") }

@Composable
internal fun LazyItemScope.CashierDetailDialogLoading() = LinearProgressIndicator(Modifier.fillMaxWidth())

/** The receipt as HTML for a thermal roll; width 58 prints 54 mm wide, else 76 mm. */
internal fun cashierReceiptHtml(sale: CashierReceipt, width: Int): String {
    // Every text taken from the sale goes through e, so a name holding <, > or & cannot break the
    // page.
    fun e(text: String) = TextUtils.htmlEncode(text)
    val body = if (width == 58) 54 else 76
    // Rows are joined with no separator; each row puts the name over the quantity and unit on the
    // left, and the line total right-aligned.
    val lines = sale.lines.joinToString("") {
        "<tr><td>${e(it.productName)}<br>${it.quantity.stripTrailingZeros().toPlainString()} ${e(it.unitSymbol)}</td><td style=\"text-align:right\">${e(cashierMoney(it.lineTotal))}</td></tr>"
    }
    // A missing company or branch name leaves an empty heading or paragraph; the footer names the
    // method from sale.paymentMethod beside the grand total.
    return "<html><head><meta charset=\"utf-8\"><style>body { width: ${body}mm; font-family: monospace; font-size: 11px }</style></head><body>" +
        "<h3>${e(sale.companyName.orEmpty())}</h3><p>${e(sale.branchName.orEmpty())}</p>" +
        "<p>${e(sale.documentNumber)} · ${e(sale.documentDate)}</p><table style=\"width:100%\">$lines</table>" +
        "<p><b>Toplam ${e(cashierMoney(sale.grandTotal))}</b> · ${e(cashierPaymentName(sale.paymentMethod))}</p></body></html>"
}
