/*
 * Binds one personnel row to a no-argument click callback; invoking it puts that row into the
 * shared editing state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class PersonnelScreenEditRow(
    private val row: JsonObject,
    private val editing: MutableState<JsonObject?>,
) : Function0<Unit> {
    override fun invoke() {
        // Opens the captured row in the editor.
        editing.value = row
    }
}
