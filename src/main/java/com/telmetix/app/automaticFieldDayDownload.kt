/*
 * Runs one field-day download at a time and mirrors its progress into Compose state holders owned
 * by the caller. The busy flag blocks overlapping runs, and the result flags are reset before each
 * attempt. On failure, a cached-data message or an error text is chosen.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

val fieldDownloadColor = Color(0xFF2563EB)
val fieldEndColor = Color(0xFFB45309)

/**
 * Spustí stažení terénních dat a průběžně aktualizuje stavy UI.
 *
 * Pokud stažení selže, kód terénu se záměrně nemaže. Díky tomu může uživatel akci zopakovat bez nutnosti znovu zadávat stejný kód.
 * Při selhání se zkusí použít data z mezipaměti; jinak se zobrazí chybová zpráva.
 */
suspend fun automaticFieldDayDownload(
    store: FieldDayStore?,
    scope: MobileSessionScope?,
    context: Context,
    base: String,
    grantedPermissions: Set<String>,
    downloadingState: MutableState<Boolean>,
    downloadErrorState: MutableState<String?>,
    downloadDoneState: MutableState<Boolean>,
    downloadCachedState: MutableState<Boolean>,
    fieldCodeState: MutableState<String>,
    transferStepState: MutableState<Int>,
    retryEnabledState: MutableState<Boolean>
) {
    val activeStore = store ?: return
    val activeScope = scope ?: return
    // Returns when a download is already running, so a repeated trigger does not start a second
    // one.
    if (downloadingState.value) return
    downloadingState.value = true
    downloadErrorState.value = null
    downloadDoneState.value = false
    downloadCachedState.value = false
    try {
        downloadFieldData(
            context,
            activeStore,
            base,
            activeScope,
            grantedPermissions,
            fieldCodeState.value,
            { transferStepState.value = it }
        )
        fieldCodeState.value = ""
        downloadDoneState.value = true
        retryEnabledState.value = false
    } catch (error: Exception) {
        // Coroutine cancellation is rethrown so the caller's scope stops, while a timeout is
        // handled like any other failure.
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
        val cachedMessage = useCachedAfterDownloadFailure(activeStore, base, activeScope, grantedPermissions, error)
        // A non-null message means cached data was used, and that message is shown instead of the
        // download error.
        downloadCachedState.value = cachedMessage != null
        downloadErrorState.value = cachedMessage ?: fieldDownloadError(error)
    } finally {
        // Runs on success, failure and cancellation alike, so the busy check never blocks later
        // calls.
        downloadingState.value = false
    }
}
