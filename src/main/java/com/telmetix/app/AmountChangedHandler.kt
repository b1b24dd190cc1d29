/*
 * Stores each received string in the wrapped Compose state, replacing the old value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AmountChangedHandler(private val state: MutableState<String>) : (String) -> Unit {
  override fun invoke(t: String) { state.value = t }
}
