/*
 * Handles a submit of the existing-product form. It either points the form at the first invalid
 * field or marks the form as saving and launches existingProductFormSave on the given coroutine
 * scope. The MutableState fields are shared with the form's UI, so the save routine reads and
 * writes them directly.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ExistingProductFormSubmitAction(
    private val fields: List<JsonObject>,
    private val tasks: CoroutineScope,
    private val savedProduct: MutableState<Long?>,
    private val draft: MutableState<JsonObject>,
    private val focusKey: MutableState<String?>,
    private val attempt: MutableState<Int>,
    private val optionalSections: Map<String, Set<String>>,
    private val expandedSections: MutableState<Set<String>>,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val scope: MobileSessionScope,
    private val base: String,
    private val saved: (Long) -> Unit,
    private val showPhotos: MutableState<Boolean>,
    private val photos: MutableState<List<Uri>>,
    private val context: Context,
    private val marketEnabled: Boolean,
    private val stockItem: Boolean,
    private val criticalAlert: Boolean,
    private val webOrderEnabled: Boolean,
    private val seriesEnabled: Boolean,
    private val priceFields: List<Pair<String, String>>,
    private val id: Long?,
    private val priceEnabled: MutableState<Boolean>,
    private val priceRows: MutableState<List<JsonObject>>,
    private val priceEdits: MutableState<Map<String, String>>,
    private val operation: MutableState<String>,
    private val canReselect: MutableState<Boolean>,
    private val photoOperation: MutableState<String>,
) : (() -> Unit) {
    // Focuses the first invalid field (expanding its section); otherwise starts saving.
    override fun invoke() {
        // Validation runs only before the first save; once savedProduct holds an id, firstError is
        // null and the submit goes straight to saving.
        val firstError = if (savedProduct.value == null) fields.firstOrNull { BusinessFormRules.fieldError(it, draft.value) != null } else null
        // This is assigned even when it is null, so a focus target left by an earlier failed
        // attempt is cleared.
        focusKey.value = firstError?.get("key")?.asString
        // This is incremented on every submit, whether it is valid or not.
        attempt.value += 1
        if (firstError != null) {
            // Adds to expandedSections the optional section whose key set contains the invalid
            // field. A field in no section leaves the set unchanged.
            focusKey.value?.let { key -> optionalSections.entries.find { key in it.value }?.key }?.let { expandedSections.value = expandedSections.value + it }
            return
        }
        saving.value = true
        // This is reset before the launch, so an error from a previous attempt is not shown during
        // this save.
        error.value = null
        tasks.launch {
            existingProductFormSave(scope, base, saved, showPhotos, photos, context, savedProduct, marketEnabled, stockItem, criticalAlert, webOrderEnabled, seriesEnabled, fields, priceFields, id, draft, priceEnabled, priceRows, priceEdits, operation, error, canReselect, photoOperation, saving)
        }
    }
}
