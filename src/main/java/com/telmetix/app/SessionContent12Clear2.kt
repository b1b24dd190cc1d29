/*
 * Resets resumeTicketState to null, the same effect as SessionContent12Clear1.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SessionContent12Clear2(
    private val resumeTicketState: MutableState<Long?>,
) : Function0<Unit> {
    override fun invoke() {
        resumeTicketState.value = null
    }
}
