/*
 * Draws a lazy-list save button that shares busyState and errorState with the form's save routine,
 * and it is enabled only when no save is running and no prices are pending. Its click either runs
 * the save directly or only sets confirmState, so whatever observes that flag must carry out the
 * save.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

// List item with the save button; with a target document it asks for confirmation first.
internal class QuotationSaveButtonItem(
    private val pendingPrices: Boolean,
    private val target: Long?,
    private val scope: CoroutineScope,
    private val schemaState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val id: Long?,
    private val path: String,
    private val saved: (JsonObject) -> Unit,
    private val valuesState: MutableState<JsonObject>,
    private val reasonState: MutableState<String>,
    private val linesState: MutableState<List<JsonObject>>,
    private val confirmState: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        Button(
            onClick = {
                if (target == null) {
                    // Runs only when target is null, so the save always receives a null target
                    // from this button.
                    quotationFormSave(pendingPrices, scope, schemaState, identity, origin, busyState, errorState, target, id, path, saved, valuesState, reasonState, linesState)
                } else {
                    // Nothing is saved here; setting the flag is the whole action.
                    confirmState.value = true
                }
            },
            enabled = !busyState.value && !pendingPrices
        ) {
            // Uses the same target test as onClick, so the label always matches what a click does.
            SaveActionLabel(if (target == null) "Kaydet" else "Belge oluştur")
        }
    }
}
