/*
 * Draws the templates section title and, only when editable is true, a button that sets the shared
 * target to a fresh template-kind design target.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PrintDesignsScreenTemplateHeader(
    editable: Boolean,
    target: MutableState<PrintDesignTarget?>,
) {
    Text(
        text = "Tasarım şablonları",
        style = MaterialTheme.typography.titleLarge,
    )
    // Callers that pass editable as false get only the title and no way to start a new template
    // here.
    if (editable) {
        // Opens the editor for a new template.
        TextButton(onClick = { target.value = PrintDesignTarget(kind = "template") }) {
            Text("Yeni şablon")
        }
    }
}
