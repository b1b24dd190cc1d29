/*
 * Submits an accept or reject decision for one quotation, then resets the form and reloads the
 * quotation.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

internal suspend fun decideQuotation(
    quote: JsonObject,
    id: Long,
    accepted: Boolean,
    name: MutableState<String>,
    note: MutableState<String>,
    identity: MobileSessionScope,
    origin: String,
    data: MutableState<JsonObject?>,
) {
    val payload = quoteAction(quote)
    payload.addProperty("accepted", accepted)
    payload.addProperty("name", name.value.trim())
    payload.addProperty("note", note.value.trim())
    ApiProvider.api.decideQuotation(id, sText(quote, "token"), payload)
    // Runs after the suspended request returns; when this check fails, name, note and data keep
    // their values and nothing is reloaded.
    if (isCurrentSession(identity, origin)) {
        name.value = ""
        note.value = ""
        data.value = ApiProvider.api.nativeQuotation(id)
    }
}
