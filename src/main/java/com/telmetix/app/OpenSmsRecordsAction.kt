/*
 * Callback that overwrites the shared link state with another fixed title and route pair.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenSmsRecordsAction(private val linkState: MutableState<Pair<String?, String?>?>) : Function0<Unit> {
    override fun invoke() {
        linkState.value = "SMS kayıtları" to "/servis/sms"
    }
}
