/*
 * Lazy-list header item for the printer profiles section. It shows a title and, when printer
 * management is allowed, a button whose click sets the shared print design target to the "printer"
 * kind without an id.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class PrinterProfilesHeader(
    private val managePrinters: Boolean,
    private val targetState: MutableState<PrintDesignTarget>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Yaz\u0131c\u0131 profilleri", style = MaterialTheme.typography.titleLarge)
        // The button is added only when managePrinters is true; the title always shows.
        if (managePrinters) {
            // remember keyed on targetState keeps one click handler across recompositions and
            // builds a new one only when the state object itself changes.
            TextButton(
                onClick = remember(targetState) { PrinterDefaultClick(targetState) },
                content = { Text("Yeni") },
            )
        }
    }
}
