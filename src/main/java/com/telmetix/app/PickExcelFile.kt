/*
 * Reads a picked file off the main thread. If currentImport still holds for the identity and
 * origin, it stores the file's name and bytes and clears the old preview and message.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickExcelFile(
    context: Context,
    uri: Uri,
    identity: MobileSessionScope?,
    origin: String,
    filenameState: MutableState<String?>,
    contentState: MutableState<ByteArray?>,
    previewState: MutableState<JsonObject?>,
    messageState: MutableState<String?>,
) {
    val (name, bytes) = withContext(Dispatchers.IO) { readExcelFile(context, uri) }
    // The check runs after the slow read. If it fails, no state changes and the bytes are dropped,
    // while read errors reach the caller.
    if (!currentImport(identity, origin)) return
    filenameState.value = name
    contentState.value = bytes
    previewState.value = null
    messageState.value = null
}
