/*
 * Shows OfflineVisitScreen for the given ticket with the current permissions, passing an action
 * that sets the editor state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.telmetix.app.data.ApiProvider

@Composable
internal fun ServiceEvidenceEditorContent(
    ticket: Long,
    editor: MutableState<Long?>
) {
    // The remember call keeps one action instance across recompositions.
    OfflineVisitScreen(
        ticket,
        ApiProvider.currentPermissions,
        null,
        remember { ServiceEvidenceEditorClearAction(editor) }
    )
}
