/*
 * Draws one product search result as a full-width text button labelled with that product. Clicking
 * it calls select with the product.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telmetix.app.data.CashierOption

internal class ProductSearchOptionButton(
    private val select: (CashierOption) -> Unit,
    private val product: CashierOption,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Keying remember on select and product reuses one click action across recompositions and
        // rebuilds it only when either of them changes.
        val onClick = remember(select, product) { ProductSearchSelectAction(select, product) }
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = { ProductSearchOptionLabel(product)(this) },
        )
    }
}
