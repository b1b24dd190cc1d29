/*
 * Checks online whether the server still lists a sales visit document, running in a coroutine
 * launched by a no-argument callback. It refreshes the local store, then reads a
 * permission-filtered snapshot and searches visitDocuments for the operation id, ignoring case.
 * The result sets errorState and bumps reloadState so that observers reload.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SalesVisitStatusCheckLauncher(
    private val coroutine: CoroutineScope, private val scope: MobileSessionScope?, private val base: String, private val permissions: Set<String>,
    private val modeState: State<MobileUsageMode>, private val errorState: MutableState<String?>, private val operation: String, private val reloadState: MutableIntState
) : () -> Unit {
    override fun invoke() { coroutine.launch {
        // Without a session scope, or in offline mode, no request is attempted.
        if (scope == null || modeState.value == MobileUsageMode.Offline) { errorState.value = "Sunucu durumunu doğrulamak için çevrimiçi bağlantı gerekli."; return@launch }
        try {
            // The refresh must finish before the snapshot is read so that the search sees current
            // server data.
            SalesFieldStore.refresh(base, scope); val cache = SalesFieldStore.snapshot(base, scope, permissions)
            // The local record is kept when the server no longer lists the document
            val found = cache?.sRows("visitDocuments").orEmpty().any { it.sText("operationId").equals(operation, true) }
            errorState.value = if (found) null else "Sunucuda belge bulunamadı. Cihazdaki kayıt korunuyor."
            // Incremented whether or not the document was found.
            reloadState.intValue++
        } catch (error: Exception) { if (error is CancellationException) throw error; errorState.value = "Sunucu durumu doğrulanamadı." }
    } }
}
