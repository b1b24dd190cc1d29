/*
 * Builds the sale step of a sales visit as one composable that switches between a stored document,
 * a collection form, a payment-type chooser and a product list. The product list keeps entered
 * quantities keyed by product id and sums VAT-inclusive totals for the priced lines. Saving opens
 * the payment-type chooser. A cash or card choice leads to the collection form, and its confirm
 * button and the final dialog are enabled only while the payment is valid. The final confirmation
 * hands all of this state to confirmSaleAction, which can fill saved so that the next composition
 * shows the document.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.math.BigDecimal

// Sale page of a sales visit. It shows the saved document once a sale is stored,
// otherwise the collection step, the payment type choice or the product list,
// with the confirmation dialog on top.
@Composable
fun SalesVisitSalePage(
    customer: JsonObject,
    profile: JsonObject,
    data: JsonObject,
    stock: List<JsonObject>,
    permissions: Set<String>,
    back: () -> Unit,
    changed: () -> Unit
) {
    // Holds the stored sale's reference; pendingDocument reads it on every composition to decide
    // whether the sale form is shown at all.
    val saved = remember{mutableStateOf<String?>(null)}
    val pending = pendingDocument(saved)
    // Once a document is pending, the document page replaces the whole sale UI and nothing below
    // is composed.
    if (pending != null) {
        SalesVisitDocumentPage(pending, customer, permissions, back, changed)
        return
    }
    val q = remember{mutableStateOf("")}
    // Quantities are kept as raw text per product id, so a half-typed value is stored as entered
    // and only parsed when read.
    val quantities = remember{mutableStateOf<Map<Long, String>>(emptyMap())}
    val error = remember{mutableStateOf<String?>(null)}
    val confirming = remember{mutableStateOf(false)}
    val selectingPayment = remember { mutableStateOf(false) }
    val paymentInput = remember { mutableIntStateOf(0) }
    val payment = remember { mutableIntStateOf(0) }
    val collectedText = remember { mutableStateOf("") }
    // paymentMode 1 marks a cash customer, who cannot use open account and must pay the full
    // total.
    val cashCustomer = sId(customer, "paymentMode") == 1L
    // Parsed with two decimals; collected stays null when the text is not a number, which makes
    // cash or card payment invalid.
    val collected = SalesVisitPresentation.number(collectedText(collectedText), 2)
    val prices = sRows(profile, "prices")
    val products = sRows(sObject(data, "visitWorkspace"), "products")
    // Only products that have a matching productId row in the profile's price list can be ordered;
    // the others never appear.
    val orderableProducts = products.filter { p -> prices.any { b -> sId(b, "productId") == sId(p, "id") } }
    // A line counts as sold only with a positive quantity, so "0" or an empty entry leaves the
    // product out of the total and the count.
    val priced = orderableProducts.filter{p -> quantity(quantities, p).let { qty -> qty != null && qty.signum() > 0 }}
    var gross = BigDecimal.ZERO
    // Each line adds quantity times price with its vatRate; the !! relies on the filter above
    // having kept only non-null quantities.
    priced.forEach { p -> gross = gross.add(SalesVisitPresentation.total(quantity(quantities, p)!!, price(prices, p), sDecimal(p, "vatRate"))) }
    // The first product whose quantity cannot be read, or that is type 1 and asks for more than
    // the vehicle stock holds, blocks saving and is named below the list.
    val offending = orderableProducts.firstOrNull { p -> quantity(quantities, p).let { qty -> qty == null || sId(p, "type") == 1L && qty > available(stock, p) } }
    // The search only narrows the rows shown; totals and validation still use every orderable
    // product.
    val visible = orderableProducts.filter { p -> sfMatches(p, queryText(q), "code", "name") }
    val requestedPayment = paymentValue(payment)
    // Open account needs no collection; cash or card needs a positive amount up to the total,
    // and the full total for cash customers.
    val validCreditPayment = requestedPayment == 3 && !cashCustomer
    // Example with a gross of 100 and 60 collected: a cash customer fails because 60 is not the
    // full total, while any other customer passes and 40 stays on open account.
    val paymentValid = validCreditPayment || requestedPayment in 1..2 && collected != null && collected.signum() > 0 && collected <= gross && (!cashCustomer || collected.compareTo(gross) == 0)
    val paymentStep = paymentValue(payment)
    // The collection form wins when the payment is 1 or 2, then the payment chooser, then the
    // product list; the confirmation dialog below can open over any of them.
    if (paymentStep in 1..2) {
        SalesFieldPage("Tahsilat", {setPayment(payment, 0)}) {
            Column(Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val methods = listOf("1" to "Nakit", "2" to "Kredi kartı")
                // This form only switches between cash and card; open account is chosen on the
                // payment-type screen.
                SalesChoice("Ödeme tipi", paymentValue(payment).toString(), methods, paymentChoiceCallback(payment, paymentInput))
                Text("Fatura tutarı ${sfMoney(gross)}")
                OutlinedTextField(
                    value = collectedText(collectedText),
                    onValueChange = collectedChangeCallback(collectedText),
                    modifier = Modifier.fillMaxWidth().testTag("sales.visit.sale.collected"),
                    singleLine = true,
                    label = {Text("Tahsil edilen tutar")},
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // A shortfall is an error for cash customers and otherwise shows the amount left
                // on account.
                if (collected != null && collected < gross) {
                    Text(if (cashCustomer) "Peşin müşteride fatura tutarı tam tahsil edilmelidir." else "Açık hesapta kalan: ${sfMoney(gross.subtract(collected))}")
                }
                errorMessage(error)?.let { message -> Text(message, color = MaterialTheme.colorScheme.error) }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Cancel passes through payAction with the payment state rather than closing
                    // the page directly.
                    KobiOutlinedButton(
                        onClick = payAction(payment),
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Vazgeç")
                    }
                    // Confirm opens the dialog rather than saving, and only while the payment
                    // rules above hold.
                    KobiButton(
                        onClick = confirmAction(confirming),
                        modifier = Modifier.weight(1f),
                        enabled = paymentValid
                    ) {
                        Text("Onayla")
                    }
                }
            }
        }
    } else if (selectingPayment.value) {
        // Leaving the chooser also resets the payment to 0, so an earlier choice cannot reopen the
        // collection form.
        val closeAction = {
            setSelectingPayment(selectingPayment, false)
            setPayment(payment, 0)
        }
        SalesFieldPage("Ödeme tipi", closeAction) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Fatura tutarı ${sfMoney(gross)}")
                val creditPaymentAllowed = !cashCustomer
                // Open account (3) is offered only to customers who are not cash customers,
                // matching validCreditPayment.
                val paymentMethods = listOf("1" to "Nakit", "2" to "Kredi kartı") + if (creditPaymentAllowed) listOf("3" to "Açık hesap") else emptyList()
                val selectedPaymentText = if (paymentSelectionValue(paymentInput) == 0) "Seçin" else paymentSelectionValue(paymentInput).toString()
                SalesChoice(
                    "Ödeme tipi",
                    selectedPaymentText,
                    paymentMethods,
                    paymentSelectionCallback(paymentInput)
                )
                // Enabled only after a type is chosen; cashSaveAction gets the total, the typed
                // amount and the payment, error and dialog states so it can move on to collection
                // or confirmation.
                KobiButton(
                    onClick = cashSaveAction(gross, collectedText, paymentInput, payment, error, confirming),
                    enabled = paymentSelectionValue(paymentInput) != 0
                ) {
                    Text("Kaydet")
                }
                errorMessage(error)?.let { message -> Text(message, color = MaterialTheme.colorScheme.error) }
            }
        }
    } else {
        val visibleProductCount = visible.size
        SalesFieldPage("Satış", back) {
            // Taken here so saveAction can work with focus, for example to close the keyboard,
            // before the payment chooser opens.
            val focus = LocalFocusManager.current
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(sText(customer, "customerName"))
                SalesSearch(
                    queryText(q),
                    queryChangeCallback(q),
                    "Ürün kodu veya adı ara",
                    "sales.visit.products.search"
                )
                Text("Fiyatlar KDV hariçtir · ${visibleProductCount} ürün", style = MaterialTheme.typography.labelSmall)
            }
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp)
            ) {
                // Rows are built only for the filtered products and edit the shared quantities
                // map, which drives the totals above.
                salesVisitLines(visible, quantities, prices, stock, profile)
            }
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                errorMessage(error)?.let{message -> Text(message, color = MaterialTheme.colorScheme.error)}
                offending?.let{ product -> Text("${sText(product, "code")}: miktar veya araç stoğunu kontrol edin.", color = MaterialTheme.colorScheme.error)}
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text("${priced.size} ürün seçildi", style = MaterialTheme.typography.labelSmall)
                        Text("Toplam ${sfMoney(gross)}", style = MaterialTheme.typography.titleSmall)
                    }
                    // Saving needs between 1 and 500 priced lines and no offending product; it
                    // opens the payment chooser instead of storing anything.
                    KobiButton(
                        onClick = saveAction(focus, selectingPayment),
                        modifier = Modifier.testTag("sales.visit.sale.save"),
                        enabled = priced.isNotEmpty() && priced.size <= 500 && offending == null
                    ) {
                        Text("Kaydet")
                    }
                }
            }
        }
    }
    // The dialog reads the same gross and payment state as the page behind it, so the total shown
    // matches what is saved.
    if (confirming(confirming)) {
        AppAlertDialog(
            onDismissRequest = { confirming.value = false },
            confirmButton = {
                AppDecisionButton(
                    true,
                    confirmSaleAction(customer, permissions, changed, confirming, priced, gross, collected, quantities, prices, payment, saved, error),
                    paymentValid
                ) {
                    Text("Kaydet")
                }
            },
            dismissButton = {
                AppDecisionButton(false, dismissConfirm(confirming)) {
                    Text("Vazgeç")
                }
            },
            text = { Text("Toplam ${sfMoney(gross)}") },
            title = { Text("Satış belgesi kaydedilsin mi?") }
        )
    }
}
