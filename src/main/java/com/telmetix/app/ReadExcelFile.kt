/*
 * Loads a document Uri fully into memory and returns its display name with its bytes. It requires
 * an .xlsx name, a non-empty body and at most 5 MB.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream

internal fun readExcelFile(context: Context, uri: Uri): Pair<String, ByteArray> {
    val resolver = context.contentResolver
    // A missing cursor or row gives an empty name, which then fails the extension check.
    val filename = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }.orEmpty()
    require(filename.endsWith(".xlsx", ignoreCase = true)) { "Yalnız .xlsx dosyası yüklenebilir." }
    val output = ByteArrayOutputStream()
    resolver.openInputStream(uri)?.use { input ->
        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buf)
            if (read < 0) break
            // The limit is checked before each write. So a file of exactly 5,242,880 bytes passes,
            // and one more byte fails without being buffered.
            require(output.size() + read <= 5 * 1024 * 1024) { "Excel dosyası 5 MB sınırını aşamaz." }
            output.write(buf, 0, read)
        }
    } ?: error("Dosya okunamadı.")
    // An empty stream fails here, after the loop has ended on the first read.
    require(output.size() > 0) { "Excel dosyası boş." }
    return filename to output.toByteArray()
}
