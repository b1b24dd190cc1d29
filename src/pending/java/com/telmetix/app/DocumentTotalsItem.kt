/*
 * Shows an optional order-discount input above the document totals and decides which discount and
 * tax flags the totals receive. The raw input text lives in orderDiscount, while the caller
 * supplies its parsed value and validity.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.google.gson.JsonObject

@Composable
private fun DocumentTotalsItem(
    canOrderDiscount: Boolean,
    orderDiscount: MutableState<String>,
    validOrderDiscount: Boolean,
    enteredDiscount: Double?,
    kind: DocumentKind,
    attemptedDocumentSave: MutableState<Boolean>,
    lines: MutableState<List<DocumentLineState>>,
    products: MutableState<List<JsonObject>>,
    currencyCode: MutableState<String>,
    documentDiscount: MutableState<Double>
) {
    // The field appears only when order discounts are allowed. It is marked as an error only after
    // a save attempt with an invalid discount, so typing alone never flags it.
    if (canOrderDiscount) OutlinedTextField(
        value = orderDiscount.value,
        onValueChange = remember(orderDiscount) { OrderDiscountChange(orderDiscount) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("İndirim") },
        isError = attemptedDocumentSave.value && !validOrderDiscount,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    )
    // When an order discount is allowed, the parsed entry is floored at zero: -5 becomes 0.0, and
    // null also becomes 0.0. Otherwise the stored documentDiscount is used. purchaseTax is set
    // only for purchase invoices and reverseSalesTax only for sales invoices, so every other kind
    // passes both as false.
    DocumentTotals(
        lines = lines.value,
        products = products.value,
        currencyCode = currencyCode.value,
        documentDiscount = if (canOrderDiscount) enteredDiscount?.coerceAtLeast(0.0) ?: 0.0 else documentDiscount.value,
        purchaseTax = kind == DocumentKind.PurchaseInvoice,
        reverseSalesTax = kind == DocumentKind.SalesInvoice
    )
}
