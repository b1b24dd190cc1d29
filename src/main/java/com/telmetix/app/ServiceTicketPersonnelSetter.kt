/*
 * Writes the chosen personnel id straight into the shared state, with no checks.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketPersonnelSetter(
    private val personnel: MutableState<Long>,
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        personnel.value = it
    }
}
