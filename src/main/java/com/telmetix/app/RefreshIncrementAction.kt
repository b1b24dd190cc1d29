/*
 * Click action that adds one to a shared Compose integer state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class RefreshIncrementAction(private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        refresh.intValue = refresh.intValue + 1
    }
}
