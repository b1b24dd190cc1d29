/*
 * Text content for a product search button, showing the label that getProductLabel builds for the
 * product.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierOption

internal class ProductSearchOptionLabel(
    private val product: CashierOption,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(getProductLabel(product))
    }
}
