/*
 * Callable that clears the shared workspace state by setting it to null whenever it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class ClearWorkspaceAction(
    private val workspace: MutableState<JsonObject?>,
) : Function0<Unit> {
    override fun invoke() {
        workspace.value = null
    }
}
