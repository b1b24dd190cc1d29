/*
 * Three private helpers drive the field-day screen through caller-supplied setters, so all UI
 * state lives with the caller and is only written here. openEntry sets the entry mode, then either
 * fills the starting kilometers or asks for location permission. refreshData downloads field data
 * and falls back to a cached copy when the download fails. sendData launches a time-limited
 * upload. Both asynchronous paths set busy before the work and clear it in finally, so the flag is
 * reset after success, failure or timeout.
 */
package com.telmetix.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

private fun openEntry(
    context: Context,
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    locationPermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    setEntryMode: (Boolean) -> Unit,
    setLocationReady: (Boolean) -> Unit,
    setStartKm: (String) -> Unit,
    amEntry: Boolean
) {
    setEntryMode(amEntry)
    // Only coarse location is checked here. Without it, location-ready and starting kilometers are
    // left untouched and only the permission request is launched.
    val permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (permissionGranted) {
        setLocationReady(amEntry)
        setStartKm(
            if (!amEntry) {
                // For a non-AM entry the starting kilometers come from the store as plain decimal
                // text, so 1.5E+3 shows as "1500". A null store or null result gives an empty
                // string.
                store?.startingKilometers(base, scope)?.toPlainString().orEmpty()
            } else {
                ""
            }
        )
    } else {
        locationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

private suspend fun refreshData(
    context: Context,
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    setStep: (Int) -> Unit,
    setCachedUsed: (Boolean) -> Unit,
    code: String,
    setCode: (String) -> Unit,
    setFinished: (Boolean) -> Unit
) {
    setBusy(true)
    setMessage(null)
    setStep(0)
    setCachedUsed(false)
    try {
        // Progress steps are forwarded to setStep. On success the entered code is cleared and
        // finished is reset to false.
        downloadFieldData(context, checkNotNull(store), base, scope, permissions, code) { setStep(it) }
        setCode("")
        setFinished(false)
    } catch (downloadFailure: Exception) {
        // Real cancellation propagates; a timeout counts as a failed download.
        if (downloadFailure is CancellationException && downloadFailure !is TimeoutCancellationException) throw downloadFailure
        // A non-null result is the message to show when cached data was used. Null means the
        // download error text is shown instead.
        val cached = useCachedAfterDownloadFailure(checkNotNull(store), base, scope, permissions, downloadFailure)
        setCachedUsed(cached != null)
        setMessage(cached ?: fieldDownloadError(downloadFailure))
    } finally {
        setBusy(false)
    }
}

private fun sendData(
    launchScope: CoroutineScope,
    busy: Boolean,
    setSending: (Boolean) -> Unit,
    setPaused: (Boolean) -> Unit,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    setStep: (Int) -> Unit,
    context: Context,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>
) {
    // The caller's busy snapshot blocks a second send while a refresh or send is still running.
    if (busy) return
    setSending(true)
    setPaused(false)
    setBusy(true)
    setMessage(null)
    setStep(0)
    launchScope.launch {
        try {
            // The limit is 120_000 ms, which is two minutes. When it expires, sending stays true
            // and the pause message is shown.
            withTimeout(120_000) { FieldSync.sendAndConfirm(context, base, scope, permissions, setStep) }
            setSending(false)
        } catch (throwable: Exception) {
            // Real cancellation propagates; a timeout pauses the transfer.
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
            setMessage("Gönderim duraklatıldı. Aşağıdaki kayıtları inceleyip tekrar gönderin.")
        } finally {
            setBusy(false)
        }
    }
}
