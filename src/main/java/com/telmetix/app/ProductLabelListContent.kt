/*
 * Turns the screen's shared Compose states into list items each time it is called, choosing items
 * by which states are set. The form and preview appear only when options exist, while an error
 * banner can show beside the form. The same MutableState objects are handed to
 * ProductLabelItemContent, so both classes read and write one set of states.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

// Fills the label screen's list: a loading item, the error, the settings form and the preview.
internal class ProductLabelListContent(
    private val busy: MutableState<Boolean>,
    private val options: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val selectedIds: List<Long>,
    private val preview: MutableState<LabelPreview?>,
    private val fields: MutableState<Set<String>>,
    private val paper: MutableState<String>,
    private val size: MutableState<String>,
    private val direction: MutableState<String>,
    private val copies: MutableState<String>,
    private val scope: CoroutineScope,
    private val id: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val context: Context,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // The spinner also covers the first load: with options and error both null it shows, but
        // once an error arrives without options only the banner remains.
        if (busy.value || (options.value == null && error.value == null)) {
            LazyColumn.item { LoadingBox() }
        }
        // The value is read into a local first, because a delegated state value cannot be
        // smart-cast to non-null.
        val message = error.value
        if (message != null) {
            LazyColumn.item { ErrorBanner(message) }
        }
        val currentOptions = options.value
        if (currentOptions != null) {
            LazyColumn.item {
                with(ProductLabelItemContent(selectedIds, currentOptions, preview, error, fields, paper, busy, size, direction, copies, scope, id, identity, origin, context)) { invoke() }
            }
            // A preview is shown only under the options branch, so a stored preview stays hidden
            // while options are null.
            val currentPreview = preview.value
            if (currentPreview != null) {
                LazyColumn.labelPreview(currentPreview, context, error)
            }
        }
    }
}
