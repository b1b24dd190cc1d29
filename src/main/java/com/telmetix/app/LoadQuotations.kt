/*
 * Loads quotation data for the screen. When an id is set, it loads that single quotation;
 * otherwise it loads a list matching the current filters. The result is written into shared state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

private suspend fun loadQuotations(
    initialPrint: Boolean,
    id: MutableState<Long?>,
    filters: MutableState<Map<String, String>>,
    context: Context,
    identity: MobileSessionScope,
    origin: String,
    preview: MutableState<LabelPreview?>,
    data: MutableState<JsonObject?>
) {
    val quotationId = id.value
    // Print mode opens the PDF preview directly instead of loading the data.
    if (initialPrint && quotationId != null) {
        // A missing or non-numeric revision filter becomes null rather than throwing.
        val revision = filters.value["revision"]?.toLongOrNull()
        pdf(context, identity, origin, preview, quotationId, revision)
        return
    }
    val loaded =
        if (quotationId == null) ApiProvider.api.nativeQuotations(filters.value)
        else ApiProvider.api.nativeQuotation(quotationId)
    // The loaded result is discarded unless current(identity, origin) still returns true once the
    // request has returned.
    if (current(identity, origin)) data.value = loaded
}
