/*
 * A callback that resets the shared embedded invoice pair to null when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.Pair

private class EmbeddedInvoiceDismiss(
    private val embeddedInvoice: MutableState<Pair<String, Boolean>?>,
) : () -> Unit {
    override fun invoke() { embeddedInvoice.value = null }
}
