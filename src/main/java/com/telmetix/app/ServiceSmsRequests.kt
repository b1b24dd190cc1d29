package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

// The SMS form's actions run their requests like the screen's own: one at a time, and results are
// dropped once the session or server changed.
internal fun runRequest(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    identity: MobileSessionScope,
    origin: String,
    error: MutableState<String?>,
    action: suspend () -> Unit,
) = runGuarded(scope, busy, identity, origin, error, action)
