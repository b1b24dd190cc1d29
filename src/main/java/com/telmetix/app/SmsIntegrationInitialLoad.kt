/*
 * Suspending zero-argument block that loads the SMS integration into the shared record and phone
 * states.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SmsIntegrationState

private class SmsIntegrationInitialLoad(
    private val identity: MobileSessionScope,
    private val origin: String,
    private val recordState: MutableState<SmsIntegrationState?>,
    private val phoneState: MutableState<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Called bare, without the busy and error wrapper that the refresh action puts around this
        // same load.
        loadSmsIntegration(identity, origin, recordState, phoneState, true)
    }
}
