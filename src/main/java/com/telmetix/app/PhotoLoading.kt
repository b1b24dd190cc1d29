/*
 * Reads a picked photo's bytes on the IO dispatcher and writes either the bytes or an error
 * message into Compose state, but only when isCurrent accepts the scope and origin.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSelectedPhoto(
    context: Context,
    uri: Uri,
    scope: MobileSessionScope,
    origin: String,
    image: MutableState<ByteArray?>,
    error: MutableState<String?>,
    loadingPhoto: MutableState<Boolean>,
) {
    try {
        // withContext suspends the caller until the read finishes on the IO pool.
        val bytes = withContext(Dispatchers.IO) {
            readPhotoBytes(context, uri)
        }
        // Results are only applied while the session that started the load is still active.
        if (isCurrent(scope, origin)) image.value = bytes
    } catch (cancelled: CancellationException) {
        // Rethrown first so cancellation is not caught and reported as a load error by the next
        // catch.
        throw cancelled
    } catch (loadError: Exception) {
        // A null exception message falls back to the fixed text.
        if (isCurrent(scope, origin)) error.value = loadError.message ?: "Görsel okunamadı."
    } finally {
        // Runs on every exit path, including stale, failed or cancelled loads.
        loadingPhoto.value = false
    }
}
