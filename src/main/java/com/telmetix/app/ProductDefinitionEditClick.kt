/*
 * Click handler that stores its captured row in the shared editing state when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ProductDefinitionEditClick(private val row: JsonObject, private val editing: MutableState<JsonObject?>) : Function0<Unit> {
    override fun invoke() {
        editing.value = row
    }
}
