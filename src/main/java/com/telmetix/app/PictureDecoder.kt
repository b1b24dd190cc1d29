/*
 * Turns a Base64 string into a Bitmap when invoked as a suspend function.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import kotlinx.coroutines.CoroutineScope

internal class PictureDecoder(
    private val encoded: String
) : suspend (CoroutineScope) -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        // decodeByteArray returns null when the bytes do not form a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
