/*
 * Writes the bytes to a temporary cache PDF, builds a label preview from it, then deletes the
 * file.
 */
package com.telmetix.app

import android.content.Context

import java.io.File

internal fun renderMediaPdf(context: Context, result: Pair<String, ByteArray>): LabelPreview {
    val file = File.createTempFile("management-media-", ".pdf", context.cacheDir)
    try {
        file.writeBytes(result.second)
        // labelPreview must finish reading the file here, because finally deletes it before the
        // caller gets the preview.
        return labelPreview(file)
    } finally {
        file.delete()
    }
}
