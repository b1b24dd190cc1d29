/*
 * Stores each received Long id in the wrapped Compose state, replacing the old value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SupplierSelectedHandler(private val state: MutableState<Long>) : (Long) -> Unit {
  override fun invoke(id: Long) { state.value = id }
}
