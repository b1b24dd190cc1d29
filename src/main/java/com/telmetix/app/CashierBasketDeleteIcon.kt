/*
 * Builds a Compose row-slot lambda that draws a filled delete icon, with an accessibility
 * description that starts with the row's product name.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private fun cashierBasketDeleteIcon(
    row: CashierRow,
): @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Delete, contentDescription = "${row.product.name} sepetten çıkar")
}
