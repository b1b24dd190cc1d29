/*
 * Callable that clears the shared editor state by setting it to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceEvidenceEditorClearAction(
    val editor: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        editor.value = null
    }
}
