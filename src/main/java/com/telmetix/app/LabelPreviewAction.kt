/*
 * Turns the label form's current state into a PDF request, fetches the PDF for one product or for
 * the selected batch, and publishes a preview through Compose state. Invoking the action marks it
 * busy and clears the old error. A coroutine then calls the API and builds the preview on the IO
 * dispatcher. The result or error is applied only while the session identity and origin are still
 * current. The temporary PDF is deleted unless the shown preview keeps it.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class LabelPreviewAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selectedIds: List<Long>,
    private val id: Long,
    private val count: Int?,
    private val paper: MutableState<String>,
    private val size: MutableState<String>,
    private val direction: MutableState<String>,
    private val fields: MutableState<Set<String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val context: Context,
    private val preview: MutableState<LabelPreview?>
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        error.value = null
        scope.launch {
            var temporaryPdf: File? = null
            try {
                val request = JsonObject().apply {
                    addProperty("paper", paper.value)
                    addProperty("size", size.value)
                    addProperty("direction", direction.value)
                    // A null count is written as JSON null.
                    addProperty("copies", count)
                    add("fields", JsonArray().also { array -> fields.value.forEach(array::add) })
                }
                // An empty selection means a single-product label for id. Otherwise all selected
                // ids share one batch request.
                val body = labelToken(identity, origin).let { token ->
                    if (selectedIds.isEmpty()) ApiProvider.api.productLabelPdf(token, id, request)
                    else ApiProvider.api.batchLabelPdf(token, batchInput(selectedIds, request))
                }
                // The callback records the file as soon as it exists, so finally can delete it
                // even if loading fails later.
                val result = withContext(Dispatchers.IO) { loadPreview(body, context) { temporaryPdf = it } }
                // Drops results that arrive after the session or origin has changed.
                if (isCurrent(identity, origin)) {
                    preview.value = result
                    // The shown preview keeps using the PDF, so it is not deleted below.
                    temporaryPdf = null
                }
            } catch (cause: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of showing an error.
                throw cause
            } catch (cause: Exception) {
                if (isCurrent(identity, origin)) error.value = cause.userMessage("Etiket önizlemesi hazırlanamadı.")
            } finally {
                temporaryPdf?.delete()
                busy.value = false
            }
        }
    }

}
