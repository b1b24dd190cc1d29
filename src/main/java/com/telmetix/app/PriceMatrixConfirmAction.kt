/*
 * Confirms a pending price matrix save. When invoked it hides the confirmation, then passes every
 * captured state holder, the path, the origin and the saved callback straight to savePriceMatrix.
 * No field is read here; the constructor only carries them so a composable can hand this object
 * around as a plain () -> Unit.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class PriceMatrixConfirmAction(
    private val confirm: MutableState<Boolean>,
    private val classic: Boolean,
    private val scope: CoroutineScope,
    private val schema: MutableState<JsonObject?>,
    private val applyingAll: MutableState<Boolean>,
    private val editing: MutableState<Long?>,
    private val rows: MutableState<List<JsonObject>>,
    private val busy: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val date: MutableState<String>,
    private val global: MutableState<List<JsonObject>>,
    private val path: String,
    private val saved: () -> Unit,
    private val receipt: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the confirmation is already closed by the time savePriceMatrix runs.
        confirm.value = false
        savePriceMatrix(classic, scope, schema, applyingAll, editing, rows, busy, identity, origin, error, date, global, path, saved, receipt)
    }
}
