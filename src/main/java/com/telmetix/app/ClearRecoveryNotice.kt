/*
 * A callback that dismisses the recovery notice by setting its shared state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearRecoveryNotice(
    private val recoveryNotice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        recoveryNotice.value = null
    }
}
