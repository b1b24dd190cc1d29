/*
 * Turns a picked file into a JSON upload body carrying the quote's lockVersion, display name, MIME
 * type and Base64 content.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

// Builds the upload payload from the selected file, capped at 5 MB.
internal suspend fun quotationUploadPayload(context: Context, uri: Uri, quote: JsonObject): JsonObject {
    val resolver = context.contentResolver
    // The name comes from the first row of the OpenableColumns query; a null cursor or an empty
    // result falls back to "ek".
    val name = resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null } ?: "ek"
    // A null MIME type is sent as an empty string rather than leaving out the property.
    val type = resolver.getType(uri).orEmpty()
    // The limit here is 5 * 1024 * 1024, that is 5,242,880 bytes.
    val content = resolver.openInputStream(uri)?.use { it.readBounded(5 * 1024 * 1024) } ?: error("Dosya okunamadı.")
    return JsonObject().apply { addProperty("version", quote.sId("lockVersion")); addProperty("name", name); addProperty("contentType", type); addProperty("content", Base64.encodeToString(content, Base64.NO_WRAP)) }
}
