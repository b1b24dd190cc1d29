/*
 * Increments the shared refresh counter by one on each invocation, giving its readers a new value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RefreshIncrement(
    private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        refresh.value = refresh.value + 1
    }
}
