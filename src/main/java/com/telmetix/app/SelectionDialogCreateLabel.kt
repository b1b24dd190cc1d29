/*
 * A button label for a row scope that shows a fixed prefix followed by the normalized query.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SelectionDialogCreateLabel(
    private val normalizedQuery: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("Ürünü kaydet: $normalizedQuery")
    }
}
