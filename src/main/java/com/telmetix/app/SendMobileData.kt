/*
 * Sends the session's field data with the current permissions and copies each progress value into
 * step. It then stays suspended for 750 ms before returning.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.delay

private suspend fun sendMobileData(
    context: Context,
    base: String,
    scope: MobileSessionScope,
    step: MutableState<Int>
) {
    // Failures are not caught here, so they reach the caller.
    FieldSync.sendAndConfirm(
        context = context,
        baseUrl = base,
        scope = scope,
        permissions = ApiProvider.currentPermissions,
        progress = { step.value = it }
    )
    delay(750)
}
