/*
 * Callback that sets the shared privacy state to true when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AcceptPrivacyHandler(private val privacy: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        setPrivacyValue(privacy, true)
    }
}
