/*
 * Decodes the whole captured byte array into a Bitmap, returning null when BitmapFactory cannot
 * decode the bytes.
 */
package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope

private class DecodeTicketBitmap(private val bytes: ByteArray) {
    suspend operator fun invoke(scope: CoroutineScope): Bitmap? =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
