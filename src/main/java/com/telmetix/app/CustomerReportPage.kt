/*
 * Pages a customer report can show: fixed screens, a document viewed by kind and id, or creation
 * of a kind with an optional amount.
 */
package com.telmetix.app

private sealed interface CustomerReportPage {
    data object Customer : CustomerReportPage
    data object Edit : CustomerReportPage
    data object ReturnChoice : CustomerReportPage
    data object ReturnInvoice : CustomerReportPage
    data object WebOrder : CustomerReportPage
    data class Document(val kind: DocumentKind, val id: Long) : CustomerReportPage
    data class Create(val kind: DocumentKind, val amount: String? = null) : CustomerReportPage
}
