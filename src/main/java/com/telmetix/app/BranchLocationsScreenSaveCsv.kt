/*
 * Writes a CSV report's text as UTF-8 bytes to a document URI through the content resolver, and
 * fails with an error when no output stream can be opened.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import com.telmetix.app.data.BranchLocationCsv
import kotlinx.coroutines.CoroutineScope

private class BranchLocationsScreenSaveCsv(
    private val context: Context,
    private val uri: Uri,
    private val report: BranchLocationCsv,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Mode "wt" truncates any existing content before writing.
        val stream = context.contentResolver.openOutputStream(uri, "wt")
            ?: error("Dosya a\u00e7\u0131lamad\u0131.")
        stream.use { it.write(report.text.toByteArray(Charsets.UTF_8)) }
    }
}
