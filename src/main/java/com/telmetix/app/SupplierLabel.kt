/*
 * Shows the supplier name as a single Text, and invoke is a RowScope extension, so it is called
 * inside a Row's content.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SupplierLabel(private val supplier: String) {
    @Composable
    operator fun RowScope.invoke() {
        Text(supplier)
    }
}
