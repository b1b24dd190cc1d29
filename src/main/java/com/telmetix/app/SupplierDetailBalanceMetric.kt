/*
 * Adds a full-width metric item showing the supplier's balanceTry field formatted as TRY. A blank
 * field is passed to money as "0", not as an empty string.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject

internal class SupplierDetailBalanceMetric(private val supplier: JsonObject) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val safeScope = scope
        safeScope.item { MiniMetric(label = "Bakiye", value = money(supplier.text("balanceTry").ifBlank { "0" }, "TRY"), modifier = Modifier.fillMaxWidth()) }
    }
}
