/*
 * Starts a movement report export: it reads the chosen day and person, fetches the CSV on the
 * given coroutine scope, stores it and opens the save dialog with its file name. The busy flag is
 * set before the request and cleared in finally whether the fetch succeeds, fails or is cancelled.
 * Results and errors are applied only while the captured session and origin are still current.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchLocationCsv
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetches the movement CSV report for the selected day and person, then opens
 * the document creator with the report's file name. Results are only applied
 * while [current] still reports the session and origin as active.
 */
internal class BranchLocationsExportAction(
    private val coroutine: CoroutineScope,
    private val dayState: MutableState<String>,
    private val personState: MutableState<String>,
    private val exportingState: MutableState<Boolean>,
    private val exportErrorState: MutableState<String?>,
    private val save: ManagedActivityResultLauncher<String, Uri?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val csvState: MutableState<BranchLocationCsv?>,
    private val current: (MobileSessionScope, String) -> Boolean,
) : () -> Unit {
    override fun invoke() {
        val day = dayState.value
        // Empty or non-numeric person text becomes null and is passed on as null.
        val person = personState.value.toLongOrNull()
        exportingState.value = true
        exportErrorState.value = null
        coroutine.launch {
            try {
                val csv = ApiProvider.api.branchLocationCsv(day, person)
                // Checked after the suspending call, so a reply that arrives after the session or
                // origin has changed is dropped.
                if (current(identity, origin)) {
                    csvState.value = csv
                    save.launch(csv.fileName)
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling the scope is not shown as an export error.
                throw cancellation
            } catch (error: Exception) {
                if (current(identity, origin)) {
                    exportErrorState.value = error.userMessage("Hareket raporu alınamadı.")
                }
            } finally {
                exportingState.value = false
            }
        }
    }
}
