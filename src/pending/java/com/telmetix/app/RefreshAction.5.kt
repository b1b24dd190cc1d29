/*
 * Requests a refresh by incrementing the shared refresh counter once per invocation.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class RefreshAction(
    private val refreshDelegate: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        refreshDelegate.intValue++
    }
}
