/*
 * Callback with no arguments that passes true to setDismissed for the held dismissed-revision
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class AutomaticFieldDayDismiss(
    private val dismissedRevision: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setDismissed(dismissedRevision, true)
    }
}
