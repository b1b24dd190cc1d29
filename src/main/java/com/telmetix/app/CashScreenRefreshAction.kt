/*
 * Adds one to the shared refresh counter each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CashScreenRefreshAction(
    private val refresh: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        refresh.value += 1
    }
}
