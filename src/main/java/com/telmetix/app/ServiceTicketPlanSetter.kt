/*
 * Sets the planning flag to the given value unless busy, in which case the toggle is ignored.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketPlanSetter(
    private val busy: MutableState<Boolean>,
    private val planEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (!busy.value) {
            planEnabled.value = it
        }
    }
}
