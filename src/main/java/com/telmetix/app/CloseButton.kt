/*
 * Text button that calls onClose and is disabled whenever saving is true.
 */
package com.telmetix.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun CloseButton(
    saving: Boolean,
    onClose: () -> Unit
) {
    TextButton(
        onClick = onClose,
        enabled = !saving
    ) {
        CloseLabel()
    }
}
