/*
 * Marks the document for conversion into a sales invoice through shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun ConversionInvoiceClick(conversion: MutableState<DocumentKind?>) {
    conversion.value = DocumentKind.SalesInvoice
}
