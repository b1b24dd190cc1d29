/*
 * Refreshes a session's offline data in a fixed order: it forces offline businesses to be
 * prepared, synchronizes the day store, refreshes the web decision inbox and calls
 * acceptedChanges. Any exception stops the remaining steps and sets a fixed error message.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.app.data.WebDecisionInbox
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun syncMobileData(
    base: String,
    scope: MobileSessionScope,
    context: Context,
    readError: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        OfflineBusiness.prepare(base, scope, ApiProvider.currentPermissions, force = true)
        val dayStore = FieldDayStore.get()
        // Synchronization runs only when a day bundle already exists; a null bundle skips it.
        if (dayStore.bundle(base, scope, ApiProvider.currentPermissions) != null) dayStore.synchronize(base, scope, ApiProvider.currentPermissions)
        WebDecisionInbox.refresh(context, base, scope)
        MobileUsagePolicy.acceptedChanges()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still ends instead of reporting a read error.
        if (e is CancellationException) throw e
        readError.value = "Veriler alınamadı; cihaz kayıtları korundu."
    } finally {
        // Runs on success, failure and cancellation, so busy is always cleared.
        busy.value = false
    }
}
