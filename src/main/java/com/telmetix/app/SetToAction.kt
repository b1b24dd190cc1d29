/*
 * Callback that stores each given string into the shared to state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetToAction(private val toState: MutableState<String>) : ((String) -> Unit) { override fun invoke(value: String) { toState.value = value } }
