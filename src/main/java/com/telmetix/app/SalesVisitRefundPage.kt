/*
 * A Compose screen for recording a cash refund against one of a customer's returns. It merges
 * returns still queued on the device with the cash returns in the downloaded data, lets the user
 * pick one and enter an amount and note, and caps the amount at a maximum worked out from the
 * return, customer, data, queue and staff cash balance. While queued refunds for the chosen return
 * are neither superseded nor acknowledged, the inputs are locked and their status is shown
 * instead. Confirming sends a write command that carries the expected balances, so the server can
 * check them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal

@Composable
fun SalesVisitRefundPage(
    customer: JsonObject,
    data: JsonObject,
    queue: List<JsonObject>,
    permissions: Set<String>,
    back: () -> Unit,
    changed: () -> Unit
) {
    // With no current scope the composable returns before drawing anything.
    val scope = ApiProvider.currentScope ?: return
    val baseURL = ApiProvider.baseURL
    // Returns still queued on the device get negative ids so they never clash with server ids.
    val queuedReturns = SalesVisitPresentation.pending(data, queue).filter {
        it.sText("kind") == "return" &&
            it.sObject("body").sId("customerId") == customer.sId("customerId")
    }.mapIndexed { index, entry ->
        JsonObject().apply {
            // The first matching queued return gets -1, the second -2, and so on, counted after
            // filtering.
            addProperty("id", -index.toLong() - 1)
            // Only the first 8 characters of the operation id are shown. A shorter id is shown
            // whole.
            addProperty("returnNumber", "Cihazdaki iade · ${entry.sObject("body").sText("operationId").take(8)}")
            add("operationId", entry.sObject("body").get("operationId"))
            // The remaining amount is nested under "refund", the same place the maximum
            // calculation and the submit body read it from on server rows.
            add("refund", JsonObject().apply {
                add("remainingReturnTry", entry.sObject("body").get("expectedTotalTry"))
            })
        }
    }
    val cashRefunds = data.sRows("cashReturns").filter {
        it.sId("customerId") == customer.sId("customerId")
    }
    val returns = queuedReturns + cashRefunds
    // An empty id means nothing is selected. The lookup below then gives an empty object, and that
    // keeps the pay button disabled.
    var selectedReturnID by remember { mutableStateOf("") }
    var amountText by remember { mutableStateOf("") }
    var noteText by remember { mutableStateOf("Nakit iade") }
    var error by remember { mutableStateOf<String?>(null) }
    var confirming by remember { mutableStateOf(false) }
    // Ids are compared as text, so a queued return matches as "-1". The choice list also uses text
    // ids.
    val selectedReturn = returns.firstOrNull { it.sText("id") == selectedReturnID } ?: JsonObject()
    // A non-empty list switches the page from entry mode to showing the status of these pending
    // refunds.
    val refunds = queue.filter {
        it.sText("kind") == "refund" && !it.sBool("superseded") && !it.sBool("ack") &&
            SalesVisitPresentation.matchesReturn(selectedReturn, it.sObject("body"))
    }
    // Any exception or a missing balance gives zero.
    val cashBalance = runCatching {
        SalesFieldStore.cash(baseURL, scope, permissions)?.sDecimal("balance")
    }.getOrNull() ?: BigDecimal.ZERO
    val pendingFixedAmount =
        SalesVisitPresentation.refundMaximum(selectedReturn, customer, data, queue, cashBalance)
    // Unparsable input gives null, which is treated as zero below.
    val amount = SalesVisitPresentation.number(amountText, 2)
    SalesFieldPage("Nakit iade", back) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(customer.sText("customerName"))
            Text("Nakit iade müşterinin alacağı ve personel kasasıyla sınırlıdır. Çevrimdışı ödeme gönderimde sunucuda yeniden kontrol edilir.")
            SalesChoice("İade", selectedReturnID, returns.map { it.sText("id") to it.sText("returnNumber") }) {
                selectedReturnID = it
                // The amount is cleared so a value entered for the previous return is not kept for
                // this one.
                amountText = ""
            }
            if (returns.isEmpty()) Text("İade bilgileri için Veri al işlemini tamamlayın.")
            // A balance of -150 is shown as a credit of 150. A positive balance of 80 is shown as
            // 0.
            val balance = SalesVisitPresentation.balance(data, queue, customer).negate().max(BigDecimal.ZERO)
            SalesSummary("Müşteri alacağı", sfMoney(balance))
            SalesSummary("Ödenebilecek tutar", sfMoney(pendingFixedAmount))
            OutlinedTextField(
                amountText,
                { amountText = normalizedSalesAmount(it) },
                modifier = Modifier.testTag("sales.refund.amount"),
                enabled = refunds.isEmpty(),
                label = { Text("Nakit iade") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true
            )
            OutlinedTextField(noteText, { noteText = it }, enabled = refunds.isEmpty(), label = { Text("Not") })
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (refunds.isEmpty()) {
                // The button is enabled only when a return is selected, the amount is above zero
                // and at most the maximum, and the note is non-blank and at most 400 characters.
                // With a maximum of 100.00, 100.00 passes and 100.01 does not.
                KobiButton(
                    { confirming = true },
                    Modifier.testTag("sales.refund.pay"),
                    selectedReturn.entrySet().isNotEmpty() &&
                        (amount ?: BigDecimal.ZERO).signum() > 0 &&
                        (amount ?: BigDecimal.ZERO) <= pendingFixedAmount &&
                        noteText.isNotBlank() && noteText.length <= 400
                ) { Text("Ödeme kaydet") }
            } else {
                // Going back stays disabled while any pending refund is rejected, so each
                // rejection must be handled through its action first.
                KobiTextButton(changed, enabled = refunds.none { it.sBool("rejected") }) { Text("Listeye dön") }
                refunds.forEach { order ->
                    Text("${sfMoney(order.sObject("body").sDecimal("amountTry"))} · ${if (order.sBool("rejected")) "İnceleme gerekli" else "Gönderim bekliyor"}")
                    if (order.sBool("rejected")) {
                        Text(order.sText("message"))
                        SalesRejectedAction(order, changed)
                    }
                }
            }
            // Only server rows carry a payments list. Queued returns list nothing here.
            selectedReturn.sObject("refund").sRows("payments").forEach { payment ->
                Text("${sfMoney(payment.sDecimal("amountTry"))} · ${if (payment.sBool("reversed")) "Geri alındı" else "Ödendi"}")
                Text(payment.sText("note"))
            }
        }
    }
    // The dialog only opens from the pay button, so the amount has already passed the checks above
    // when it is submitted.
    if (confirming) AppAlertDialog(
        { confirming = false },
        {
            AppDecisionButton(true, {
                scope.salesLaunch {
                    selectedReturn.sWriteCommand(
                        "refund",
                        "Nakit iadeyi müşterinin alacağından ve personel kasasından ayıracak. Nihai sınır, gerekirse çevrimdışı kuyruğa alınarak sunucuda doğrulanır.",
                        "/refund",
                        JsonObject().apply {
                            add("returnId", selectedReturn.get("id"))
                            add("operationId", selectedReturn.get("operationId"))
                            addProperty("amountTry", amount.sv())
                            // Every expected value is the one shown on this screen when it was
                            // drawn, so the server can spot balances that changed since then.
                            add("expectedRemainingTotalTry", selectedReturn.sObject("refund").get("remainingReturnTry"))
                            addProperty("note", noteText)
                            add("expectedReceivableBalanceTry", customer.get("receivableBalance"))
                            add("expectedStatementBalanceTry", data.sObject("statement").get("balance"))
                            add("expectedCustomerCashAdvanceTry", customer.get("cashAdvanceBalance"))
                            add("expectedCustomerReceivableTry", customer.get("receivableBalance"))
                            add("expectedEmployeeCashTry", data.sObject("cash").get("balance"))
                            // The basis timestamp comes from the customer, statement and cash
                            // objects together.
                            add("expectedBasisUpdatedAt", SalesVisitBasis.updatedAt(customer, data.sObject("statement"), data.sObject("cash")))
                        },
                        "paymentApprovalHash",
                        { "$baseURL/api/v1/sales/refunds/${selectedReturn.sId("id")}/approval" },
                        error = { error = it },
                        done = changed
                    )
                }
            }) { Text("Ödemeyi kaydet") }
        },
        dismissButton = { AppDecisionButton(false, { confirming = false }) { Text("Vazgeç") } },
        text = { Text("${sfMoney(amount ?: BigDecimal.ZERO)} nakit iade kaydedilsin mi?") }
    )
}
