/*
 * Writes the given bytes to a content URI, replacing any existing content.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

internal fun saveBytesToUri(context: Context, uri: Uri, bytes: ByteArray) {
    context.contentResolver.openOutputStream(uri, "wt")!!.use { it.write(bytes) }
}
