/*
 * Callback that resets the shared code state to null, discarding any stored integration code.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.SmsIntegrationCode

private class ClearCodeAction(private val codeState: MutableState<SmsIntegrationCode?>) : Function0<Unit> {
    override fun invoke() {
        codeState.value = null
    }
}
