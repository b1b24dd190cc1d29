/*
 * Sets the shared conversion target to a sales invoice, exactly as ConversionInvoiceClick does.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun ConversionInvoiceAltClick(conversion: MutableState<DocumentKind?>) {
    conversion.value = DocumentKind.SalesInvoice
}
