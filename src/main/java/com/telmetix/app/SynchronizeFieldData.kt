/*
 * Runs a full field synchronization, writing each transfer step into Compose state, and clears the
 * sending flag after a 750 ms pause only on success. Failures show a fixed message, and busy is
 * cleared on every exit.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

internal suspend fun synchronizeFieldData(
    context: Context,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    transferStep: MutableState<Int>,
    sending: MutableState<Boolean>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        FieldSync.synchronize(context, base, scope, permissions) { transferStep.value = it }
        delay(750); sending.value = false
    } catch (e: Exception) {
        // A timeout is a CancellationException too, but here it counts as a failure; any other
        // cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        message.value =
            "Senkronizasyon tamamlanamadı. Cihaz kayıtları korundu; bağlantıyı kontrol edip yeniden deneyin."
    } finally { busy.value = false }
}
