package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlin.Unit
import kotlin.jvm.functions.Function0

/**
 * Click handler bound to a single row, captured when the handler is built.
 */
internal class PersonnelScreenEditRow(
    private val row: JsonObject,
    private val editing: MutableState<JsonObject?>,
) : Function0<Unit> {
    override fun invoke() {
        // Passes editing and the captured row to PersonnelScreen$lambda$878.
        MainActivityKt.`PersonnelScreen$lambda$878`(editing, row);
    }
}
