package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SmsIntegrationState
import kotlinx.coroutines.CoroutineScope

private class RefreshSmsIntegrationAction(
    private val identity: MobileSessionScope,
    private val origin: String,
    private val recordState: MutableState<SmsIntegrationState?>,
    private val phoneState: MutableState<String>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Runs the same load as the first entry, but wrapped in runSmsAction. Only that
        // wrapper receives busyState and errorState. The load block gets recordState and
        // phoneState.
        runSmsAction(scope, busyState, identity, origin, errorState) {
            loadSmsIntegration(identity, origin, recordState, phoneState, true)
        }
    }
}
