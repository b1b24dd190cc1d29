/*
 * Callback that resets the shared branding state to null each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class ClearBrandingAction(
    private val branding: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        branding.value = null
    }
}
