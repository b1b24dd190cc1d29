/*
 * Reads a picked logo off the main thread into a JSON body holding its Base64 bytes, saves it
 * under the company token, then refreshes the shared branding state. The current callback is
 * checked before each network step, so a stale identity and origin pair stops the work before the
 * save or between the save and the reload.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Uploads the selected logo, then reloads the branding if the screen is still current.
internal suspend fun logoPickerUpload(company: JsonObject, context: Context, uri: Uri, identity: MobileSessionScope, origin: String, branding: MutableState<JsonObject>, brandingSaved: MutableState<Boolean>, current: (MobileSessionScope, String) -> Boolean) {
    val payload = withContext(Dispatchers.IO) {
        // The limit of 2 * 1024 * 1024 is 2,097,152 bytes; a null stream from the resolver raises
        // an error instead of sending an empty logo.
        val bytes = context.contentResolver.openInputStream(uri)?.use { stream -> stream.readBounded(2 * 1024 * 1024) } ?: error("Logo okunamadı.")
        JsonObject().apply { addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP)) }
    }
    if (current(identity, origin)) { val api = ApiProvider.api; api.saveQuotationLogo(sText(company, "token"), payload) }
    // If the scope changed during the save request, the logo stays saved but neither state value
    // is touched; brandingSaved is set only after fresh branding is assigned.
    if (current(identity, origin)) { val api = ApiProvider.api; branding.value = api.quotationBranding(); brandingSaved.value = true }
}
