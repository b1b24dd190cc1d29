/*
 * Runs the supplied back callback only when neither busy nor finishing is set, both read at call
 * time.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class GuardedBackAction(
    private val back: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val finishing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!busy.value && !finishing.value) back()
    }
}
