/*
 * Filters edits to a minutes field; rejected input leaves the previous state unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class DigitsOnlyMinutesHandler(private val minutes: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(it: String) {
    // Accepts at most four digits.
    if (it.all { ch -> ch.isDigit() }) {
      if (it.length <= 4) minutes.value = it
    }
  }
}
