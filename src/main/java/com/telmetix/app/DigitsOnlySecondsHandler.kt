/*
 * Filters edits to a seconds field; rejected input leaves the previous state unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class DigitsOnlySecondsHandler(private val seconds: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(it: String) {
    // Accepts at most two digits.
    if (it.all { ch -> ch.isDigit() }) {
      if (it.length <= 2) seconds.value = it
    }
  }
}
