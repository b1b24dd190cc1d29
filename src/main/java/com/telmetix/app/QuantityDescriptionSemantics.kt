/*
 * Semantics block that sets the accessibility content description to the product name followed by
 * a fixed Turkish word for quantity.
 */
package com.telmetix.app

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class QuantityDescriptionSemantics(private val row: CashierRow) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "${row.product.name} miktarı"
    }
}
