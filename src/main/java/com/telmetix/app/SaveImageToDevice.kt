/*
 * Obtains PNG bytes from SocialImageNetwork.png and writes them to the chosen URI on the IO
 * dispatcher. It reports the outcome through exactly one of two Compose states.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveImageToDevice(
    productId: Long,
    image: String,
    context: Context,
    uri: Uri,
    savedUri: MutableState<Uri?>,
    error: MutableState<String?>
) {
    // runCatching routes any exception, including a null output stream, to onFailure, so savedUri
    // then stays unchanged.
    runCatching {
        val png = SocialImageNetwork.png(productId, image)
        withContext(Dispatchers.IO) { saveBytesToUri(context, uri, png) }
    }.onSuccess {
        savedUri.value = uri
    }.onFailure {
        error.value = "Görsel indirilemedi. Tekrar deneyebilirsiniz."
    }
}
