/*
 * Flips the shared boolean state on each invocation, serving as a no-argument click callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ToggleHistoryAction(private val showHistoryState: MutableState<Boolean>) : () -> Unit { override fun invoke() { val state = showHistoryState; state.value = !state.value } }
