/*
 * Click handler that adds one to the shared refresh counter on every call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class RefreshAction(
    private val refresh: MutableIntState
) : () -> Unit {
    override fun invoke() {
        refresh.intValue += 1
    }
}
