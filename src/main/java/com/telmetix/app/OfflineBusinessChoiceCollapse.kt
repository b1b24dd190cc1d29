/*
 * A no-argument callback that closes the list by clearing the shared expanded flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OfflineBusinessChoiceCollapse(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
