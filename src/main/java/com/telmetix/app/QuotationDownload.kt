/*
 * Streams one quotation attachment from the API into a document Uri the user picked.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun quotationDownload(record: Long, attachment: Long, context: Context, uri: Uri) {
    // use closes the response body after copying, and also when the output stream cannot be
    // opened.
    ApiProvider.api.quotationFile(record, attachment).use { body ->
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates, so older and longer content at the Uri does not survive past
            // the copied bytes.
            context.contentResolver.openOutputStream(uri, "wt")?.use { stream -> body.byteStream().copyTo(stream) }
                ?: error("Dosya kaydedilemedi.")
        }
    }
}
