/*
 * Raises sourceInvoiceOpen; repeated clicks simply leave it true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun SourceInvoiceClick(sourceInvoiceOpen: MutableState<Boolean>) {
    sourceInvoiceOpen.value = true
}
