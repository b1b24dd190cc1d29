/*
 * Returns a change handler that stores each new query in the state, cut to its first 100
 * characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.text.take

@Suppress("UNUSED_PARAMETER")
private fun ProductQueryChange(productQueryState: MutableState<String>): (String) -> Unit {
  return { value: String -> productQueryState.value = value.take(100) }
}
