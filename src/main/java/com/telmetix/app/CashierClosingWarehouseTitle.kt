/*
 * Lazy-list item that renders one title line in the theme's titleSmall style. The line joins a
 * fixed stock-count label with the warehouse string given at construction.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CashierClosingWarehouseTitle(
    private val warehouse: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            "Stok sayımı · $warehouse",
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
