/*
 * Forgets the ticket to resume by resetting resumeTicketState to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SessionContent12Clear1(
    private val resumeTicketState: MutableState<Long?>,
) : Function0<Unit> {
    override fun invoke() {
        resumeTicketState.value = null
    }
}
