/*
 * Each invocation raises the shared refresh counter by one, so its value always changes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class IncrementRefreshAction(
    private val refresh: MutableIntState
) : () -> Unit {
    override fun invoke() {
        refresh.intValue = refresh.intValue + 1
    }
}
