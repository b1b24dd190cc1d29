/*
 * Records an edited value for one price field and stamps a fresh random operation id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.util.UUID

private class PriceEditAction(private val field: String, private val priceEdits: MutableState<Map<String, String>>, private val operation: MutableState<String>) : ((String) -> Unit) {
    override fun invoke(p1: String) {
        priceEdits.value = priceEdits.value + (field to p1)
        // A new UUID on every edit changes operation even when the text is identical.
        operation.value = UUID.randomUUID().toString()
    }
}
