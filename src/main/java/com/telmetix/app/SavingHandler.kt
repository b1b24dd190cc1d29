/*
 * Sets the wrapped Boolean state to true on each call; repeat calls leave it true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SavingHandler(private val state: MutableState<Boolean>) : () -> Unit {
  override fun invoke() { state.value = true }
}
