/*
 * Turns an invoice row into a callback opening it as a SalesInvoice document by invoiceId.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class OpenInvoiceAction(
    private val openDocument: (DocumentKind, Long) -> Unit,
    private val invoice: JsonObject,
) : () -> Unit {
    override fun invoke() = openDocument.invoke(DocumentKind.SalesInvoice, invoice.long("invoiceId"))
}
