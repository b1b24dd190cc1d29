/*
 * Stores each received Long in the wrapped Compose state, replacing the old value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RegisterSelectedHandler(private val state: MutableState<Long>) : (Long) -> Unit {
  override fun invoke(it: Long) { state.value = it }
}
