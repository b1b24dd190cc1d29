/*
 * Back button for the quotations screen. A click passes the print flag, starting id, back callback
 * and the busy, preview and id state to leave.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun QuotationsLeaveButton(
    initialPrint: Boolean,
    id: MutableState<Long?>,
    initialId: Long?,
    back: () -> Unit,
    busy: MutableState<Boolean>,
    preview: MutableState<LabelPreview?>
) {
    TextButton(
        onClick = { leave(initialPrint, initialId, back, busy, preview, id) },
        content = { Text("Geri") }
    )
}
