/*
 * Reads everything behind the given content URI into memory in 8192-byte chunks and rejects
 * content over 1,048,576 bytes; a null stream from the resolver becomes an error.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

import java.io.ByteArrayOutputStream

class SurveyFileBytesReader(
    private val context: Context,
    private val uri: Uri
) {
    suspend fun read(): ByteArray {
        val stream = context.getContentResolver().openInputStream(uri)
        return stream?.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // The limit is checked before each write, so a 1,048,576-byte file passes and one
                // more byte throws.
                if (output.size() + read > 1_048_576) throw IllegalArgumentException("En fazla 1 MB Excel dosyası seçin.")
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        } ?: error("Dosya okunamadı.")
    }
}
