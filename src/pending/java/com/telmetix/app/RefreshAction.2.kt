/*
 * Callback that increments the shared refresh counter by one on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class RefreshAction(private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        val value = refresh.intValue + 1
        refresh.intValue = value
    }
}
