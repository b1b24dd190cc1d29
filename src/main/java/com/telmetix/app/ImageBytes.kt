/*
 * Reads everything behind a content URI into memory in chunks and returns the bytes. It fails with
 * IllegalArgumentException once the total would pass MAX_IMAGE_BYTES, and with
 * IllegalStateException when the resolver returns no stream.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream

private const val MAX_IMAGE_BYTES = 8388608

internal fun readImageBytes(context: Context, uri: Uri): ByteArray {
    val output = context.contentResolver.openInputStream(uri)?.use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val bytes = ByteArrayOutputStream()
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            // The limit is checked before each write, so a stream of exactly MAX_IMAGE_BYTES bytes
            // is accepted.
            if (bytes.size() + read > MAX_IMAGE_BYTES) require(false) { "En fazla 8 MB boyutunda bir görsel seçin." }
            bytes.write(buffer, 0, read)
        }
        bytes.toByteArray()
    } ?: error("Görsel okunamadı.")
    return output
}
