/*
 * Callback that stores each given string into the shared from state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetFromAction(private val fromState: MutableState<String>) : ((String) -> Unit) { override fun invoke(value: String) { fromState.value = value } }
