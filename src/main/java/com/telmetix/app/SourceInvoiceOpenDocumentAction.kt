/*
 * Sets openingDocument to true each time it is invoked and never sets it back to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SourceInvoiceOpenDocumentAction(
    private val openingDocument: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openingDocument.value = true
    }
}
