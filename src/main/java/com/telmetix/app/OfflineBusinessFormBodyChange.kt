/*
 * Replaces the form body held in the shared state with the object it receives, without merging
 * fields.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class OfflineBusinessFormBodyChange(
    private val body: MutableState<JsonObject>
) : (JsonObject) -> Unit {

    override fun invoke(updatedBody: JsonObject) {
        body.value = updatedBody
    }
}
