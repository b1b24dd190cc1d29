/*
 * Selects a draft's key as its identity, returning it typed as Any.
 */
package com.telmetix.app

private object InvoicePaymentDraftKeySelector : Function1<InvoicePaymentDraft, Any> {
    override fun invoke(it: InvoicePaymentDraft): Any = it.key
}
