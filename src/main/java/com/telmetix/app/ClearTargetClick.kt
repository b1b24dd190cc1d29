/*
 * Click handler that resets the shared target state to null each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class ClearTargetClick (
    private val targetState: MutableState<JsonObject?>
) : () -> Unit {

    override fun invoke() {
        targetState.value = null
    }
}
