/*
 * Loads a photo picked from the gallery on the IO dispatcher and puts its bytes and preview into
 * Compose state. If loading fails, an error message is set instead, and the busy flag is set
 * around the work.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickPhoto(
    busy: MutableState<Boolean>,
    photoBytes: MutableState<ByteArray?>,
    photoPreview: MutableState<Bitmap?>,
    context: Context,
    uri: Uri,
    error: MutableState<String?>
) {
    busy.value = true
    photoBytes.value = null
    photoPreview.value = null
    // runCatching captures any Throwable from the load, so execution always reaches the final busy
    // reset.
    val result = runCatching {
        withContext(Dispatchers.IO) { loadPickedPhoto(context, uri) }
    }
    result.onSuccess {
        photoBytes.value = it.first
        photoPreview.value = it.second
        error.value = null
    }
    result.onFailure {
        error.value = "Fotoğraf okunamadı; en fazla 5 MB JPEG veya PNG seçin."
    }
    busy.value = false
}
