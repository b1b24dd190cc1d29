/*
 * A no-argument callback that adds one to the shared refresh counter on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class RefreshAction(private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        refresh.intValue = refresh.intValue + 1
    }
}
