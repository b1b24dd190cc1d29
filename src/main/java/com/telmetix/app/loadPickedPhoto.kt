/*
 * Reads the photo at a picked URI and returns its original payload together with a preview built
 * from those bytes.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal fun loadPickedPhoto(
    context: Context,
    uri: Uri
): Pair<ByteArray, Bitmap> {
    val payload = readServicePhoto(context, uri)
    return payload to servicePhotoPreview(payload)
}
