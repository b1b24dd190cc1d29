/*
 * Click handler that points the shared print design target at one template, identified by the id
 * field of the row it captured.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class TemplateTargetClick(
    private val row: JsonObject,
    private val targetState: MutableState<PrintDesignTarget>,
) : () -> Unit {
    override fun invoke() {
        // The new target pairs the "template" kind with this row's id.
        targetState.value = PrintDesignTarget("template", row.sId("id"))
    }
}
