/*
 * Builds a quotation upload payload off the main thread, then, only while the given session scope
 * and tab are still current, sends it to the API and refreshes the shared quotation state.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadQuotationFile(
    recordId: Long,
    detail: JsonObject,
    context: Context,
    uri: Uri,
    sessionScope: MobileSessionScope,
    tab: String,
    data: MutableState<JsonObject>
) {
    // Runs on Dispatchers.IO so building the payload from the uri does not block the caller's
    // thread.
    val payload = withContext(Dispatchers.IO) { quotationUploadPayload(context, uri, detail) }
    // The session may have changed while suspended, so it is checked before each request
    if (isCurrent(sessionScope, tab)) ApiProvider.api.addQuotationFile(recordId, detail.sText("token"), payload)
    // Checked again because the upload suspends; if the scope went stale meanwhile, data keeps its
    // old value.
    if (isCurrent(sessionScope, tab)) data.value = ApiProvider.api.nativeQuotation(recordId)
}
