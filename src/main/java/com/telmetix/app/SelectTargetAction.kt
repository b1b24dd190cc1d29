/*
 * Click action that writes its fixed target code into the shared targetState when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SelectTargetAction(
    private val code: Long,
    private val targetState: MutableState<Long>,
) : Function0<Unit> {
    override fun invoke() {
        targetState.value = code
    }
}
