/*
 * Shows a square button sized to CashierControlHeight that calls openScanner when tapped and is
 * disabled unless editable.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun ScannerButtonContent(
    editable: Boolean,
    openScanner: () -> Unit,
) {
    CashierButton(
        onClick = openScanner,
        modifier = Modifier.size(CashierControlHeight),
        enabled = editable,
    ) {
    }
}
