/*
 * Sends and confirms field data, copying each step number from the callback into Compose state,
 * then waits 750 ms; exceptions reach the caller.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldSync
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.delay

internal suspend fun sendFieldData(
    context: Context,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    transferStep: MutableState<Int>,
) {
    FieldSync.sendAndConfirm(context, base, scope, permissions) { transferStep.value = it }
    delay(750)
}
