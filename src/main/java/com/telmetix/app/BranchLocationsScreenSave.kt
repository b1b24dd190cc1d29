/*
 * Writes a branch-location CSV report to the given URI on the IO dispatcher and, on failure, sets
 * a Compose error message only while the originating screen is still current.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveBranchLocationsCsv(
    context: Context,
    uri: Uri,
    report: BranchLocationCsv,
    identity: MobileSessionScope,
    origin: String,
    exportError: MutableState<String>
) {
    try {
        // Runs the write on the IO dispatcher so blocking stream work stays off the calling
        // thread.
        withContext(Dispatchers.IO) {
            writeBranchLocationsCsv(context, uri, report)
        }
    } catch (error: CancellationException) {
        // Rethrown first because CancellationException is an Exception subclass, so the next
        // clause would otherwise swallow cancellation.
        throw error
    } catch (error: Exception) {
        // Only report the failure if the screen still shows the same session and origin
        if (isBranchLocationsScreenCurrent(identity, origin)) {
            exportError.value = "CSV dosyas\u0131 kaydedilemedi."
        }
    }
}
