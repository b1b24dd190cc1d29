/*
 * Shows the save button's text in a Row, switching to a progress label while the shared busy flag
 * is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class InvoiceQuickProductSaveButtonLabel(
    private val busy: MutableState<Boolean>
) {

    @Composable
    operator fun RowScope.invoke() {
        Text(if (busy.value) "Kaydediliyor…" else "Ürünü kaydet")
    }
}
