/*
 * Turns a camera file into upload bytes plus a preview bitmap. The preview is encoded again as
 * JPEG at quality 85, so the returned bytes are that preview and not the file's original payload.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File

internal fun loadCameraPhoto(
    context: Context,
    file: File
): Pair<ByteArray, Bitmap> {
    val payload = readServicePhoto(context, Uri.fromFile(file), 20 * 1024 * 1024)
    val preview = servicePhotoPreview(payload, 64_000_000L)
    val stream = ByteArrayOutputStream()
    // check throws if compression fails, and capturePhoto turns that into its error message.
    check(preview.compress(Bitmap.CompressFormat.JPEG, 85, stream))
    return stream.toByteArray() to preview
}
