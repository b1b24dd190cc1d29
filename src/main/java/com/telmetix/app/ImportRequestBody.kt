/*
 * Builds the JSON body for an import upload from the raw file bytes and the current state values,
 * passing commit through as given.
 */
package com.telmetix.app

import android.util.Base64
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool

/**
 * Gönderim istek gövdesini üretir; `validFrom` ve `type` yalnız yapılandırma
 * gerektiriyorsa eklenir.
 */
internal fun buildImportRequest(
    bytes: ByteArray,
    commit: Boolean,
    config: JsonObject,
    filenameState: MutableState<String?>,
    dateState: MutableState<String>,
    typeState: MutableIntState,
): JsonObject {
    val body = JsonObject()
    // A null filename is added as a JSON null rather than left out.
    body.addProperty("filename", filenameState.value)
    // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
    body.addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP))
    body.addProperty("commit", commit)
    // When a config flag is false, its field is left out of the body entirely rather than sent as
    // null.
    if (config.sBool("requiresDate")) body.addProperty("validFrom", dateState.value)
    if (config.sBool("requiresType")) body.addProperty("type", typeState.intValue)
    return body
}
