/*
 * Decodes an HTTP response body into a Bitmap, and use closes the body whether decoding succeeds
 * or throws.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody

internal class HelpScreenshotImage(private val body: ResponseBody) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap = body.use { BitmapFactory.decodeStream(it.byteStream()) }
}
