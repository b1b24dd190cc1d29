/*
 * Runs the back callback only when the shared busy flag is false; otherwise the press is dropped.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Arka / geri: yalnızca meşgul değilken. */
internal class ServiceTicketCreateBackAction(
    private val back: () -> Unit,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!busy.value) {
            back()
        }
    }
}
