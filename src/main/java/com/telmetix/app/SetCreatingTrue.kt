/*
 * A callback that turns the caller's creating flag on; it never turns it off.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetCreatingTrue(
    private val creating: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        creating.value = true
    }
}
