/*
 * Shows the supplier's phone field as a detail row labelled "Telefon" inside a lazy list item,
 * without using the item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class SupplierPhoneRow9(
    private val supplier: JsonObject
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(scope: LazyItemScope) {
        DetailRow("Telefon", supplier.text("phone"))
    }
}
