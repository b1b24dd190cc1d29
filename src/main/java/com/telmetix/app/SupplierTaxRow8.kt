/*
 * Shows the supplier's taxOrIdentityNumber field as a detail row labelled "Vergi / T.C."; the lazy
 * item scope is ignored.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class SupplierTaxRow8(
    private val supplier: JsonObject
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    override fun invoke(scope: LazyItemScope) {
        DetailRow("Vergi / T.C.", supplier.text("taxOrIdentityNumber"))
    }
}
