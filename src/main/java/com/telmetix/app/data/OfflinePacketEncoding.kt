/*
 * Encrypts a JSON object into a stream: IV first, then ciphertext as Gson emits UTF-8 bytes, then
 * the doFinal block, counting plaintext bytes against a cap.
 */
package com.telmetix.app.data

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonWriter
import com.google.gson.JsonObject
import java.io.OutputStream
import java.io.OutputStreamWriter
import javax.crypto.Cipher
import kotlin.text.Charsets

object OfflinePacketEncoding {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    /** Writes the IV followed by the encrypted JSON; returns the number of plaintext bytes. */
    fun write(value: JsonObject, cipher: Cipher, destination: OutputStream, limit: Int = maxPlaintextBytes): Int {
        var plaintextBytes = 0
        val encrypted = object : OutputStream() {
            override fun write(value: Int) = write(byteArrayOf(value.toByte()), 0, 1)

            override fun write(buffer: ByteArray, offset: Int, length: Int) {
                // Subtracting avoids Int overflow; e.g. with 10 bytes counted and limit 16, a
                // 7-byte write throws before reaching the cipher.
                if (plaintextBytes > limit - length) error("Veri paketi cihaz sınırını aşıyor; önceki paket korundu.")
                plaintextBytes += length
                // update may return null while it buffers input, and then nothing is written.
                cipher.update(buffer, offset, length)?.let(destination::write)
            }
        }
        destination.write(cipher.iv)
        // Closing the writer flushes pending characters before doFinal runs.
        JsonWriter(OutputStreamWriter(encrypted, Charsets.UTF_8)).use { writer -> gson.toJson(value, writer) }
        destination.write(cipher.doFinal())
        return plaintextBytes
    }

    const val maxPlaintextBytes = 64 * 1024 * 1024
}
