/*
 * Writes the content to the Uri in write-and-truncate mode, doing nothing once the session is no
 * longer current.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

import com.telmetix.app.data.MobileSessionScope

internal fun writeMediaBytes(
    context: Context,
    uri: Uri,
    identity: MobileSessionScope,
    origin: String,
    content: ByteArray
) {
    if (!isCurrent(identity, origin)) return
    // A null output stream becomes an exception, so saveMediaFile reports it like any other write
    // failure.
    context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(content) }
        ?: throw IllegalStateException("Dosya kaydedilemedi.")
}
