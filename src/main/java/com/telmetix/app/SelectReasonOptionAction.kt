/*
 * Stores its fixed reason into the shared selection when invoked, replacing any earlier choice.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SelectReasonOptionAction(
    private val reason: String,
    private val selected: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selected.value = reason
    }
}
