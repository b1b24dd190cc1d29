/*
 * Callback that creates an empty JPEG temp file in a cache subfolder, exposes it through the app's
 * FileProvider and launches the camera launcher with that URI.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

private class CameraLaunchAction(
    private val context: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraUri: MutableState<String?>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Any failure while creating the file, resolving the URI or launching only sets a
        // user-facing message.
        runCatching {
            val directory = File(context.cacheDir, "purchase-photos").apply { mkdirs() }
            val file = File.createTempFile("invoice-", ".jpg", directory)
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // The URI is stored before launch so the result handler can find the photo, and it
            // stays set even if the launch then fails.
            cameraUri.value = uri.toString()
            camera.launch(uri)
        }.onFailure { error.value = "Kamera açılamadı. Galeriden seçebilirsiniz." }
    }
}
