/*
 * Closes the opened ticket by setting its shared state back to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceFieldOverviewClearTicket(
    private val openedTicket: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        openedTicket.value = null
    }
}
