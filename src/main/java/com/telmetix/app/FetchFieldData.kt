/*
 * Loads field data on the IO dispatcher by calling acceptCachedData and then prompted with today's
 * date, in that order; any failure other than cancellation becomes a user message.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchFieldData(
    store: FieldDayStore?,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    message: MutableState<String>,
) {
    try {
        withContext(Dispatchers.IO) {
            // A null store throws here, and the catch below reports it through message.
            checkNotNull(store).apply {
                acceptCachedData(base, scope, permissions)
                prompted(base, scope, FieldDayStore.today())
            }
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        message.value = fieldDownloadError(e)
    }
}
