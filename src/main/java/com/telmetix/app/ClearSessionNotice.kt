/*
 * A callback that dismisses the session notice by setting its shared state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearSessionNotice(
    private val sessionNotice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        sessionNotice.value = null
    }
}
