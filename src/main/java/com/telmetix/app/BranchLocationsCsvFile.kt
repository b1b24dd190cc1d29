package com.telmetix.app

import android.content.Context
import android.net.Uri
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.MobileSessionScope

// Writes the report's CSV text to the document the user picked, as UTF-8.
internal fun writeBranchLocationsCsv(context: Context, uri: Uri, report: BranchLocationCsv) {
    checkNotNull(context.contentResolver.openOutputStream(uri, "wt")).use { it.write(report.text.toByteArray(Charsets.UTF_8)) }
}

// True while the session and server the screen was opened for are still the active ones.
internal fun isBranchLocationsScreenCurrent(identity: MobileSessionScope, origin: String): Boolean =
    identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
