/*
 * Click action that sets the shared statusMenuState flag to true each time it runs.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class OpenStatusMenuAction(
    private val statusMenuState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        statusMenuState.value = true
    }
}
