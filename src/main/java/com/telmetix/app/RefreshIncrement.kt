/*
 * Click handler that increments a shared refresh counter by one each time it runs.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class RefreshIncrement(private val refresh: MutableIntState) : () -> Unit {
    override fun invoke() {
        refresh.intValue = refresh.intValue + 1
    }
}
