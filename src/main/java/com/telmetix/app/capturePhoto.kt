/*
 * Loads a photo taken by the camera from a file on the IO dispatcher and puts its bytes and
 * preview into Compose state. The busy flag stays set while this runs, and an error message is
 * shown if loading fails.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun capturePhoto(
    file: File,
    busy: MutableState<Boolean>,
    photoBytes: MutableState<ByteArray?>,
    photoPreview: MutableState<Bitmap?>,
    context: Context,
    error: MutableState<String?>
) {
    busy.value = true
    // Earlier results are cleared first, so a failed load leaves no old photo behind.
    photoBytes.value = null
    photoPreview.value = null
    try {
        val result = withContext(Dispatchers.IO) {
            loadCameraPhoto(context, file)
        }
        photoBytes.value = result.first
        photoPreview.value = result.second
        error.value = null
    } catch (exception: Exception) {
        error.value = "Çekilen fotoğraf okunamadı. Daha düşük kamera çözünürlüğüyle tekrar deneyin."
    } finally {
        // The temporary capture file is deleted whether or not loading succeeded.
        file.delete()
        busy.value = false
    }
}
