package com.telmetix.app

import androidx.compose.runtime.MutableState

class LimitedTextHandler(private val text: MutableState<String>) : Function1<String, Unit> {
  /**
   * Exactly 1000 characters is accepted; longer input keeps the previous text.
   */
  override fun invoke(it: String) {
    // Input longer than 1000 characters is ignored.
    if (it.length <= 1000) text.value = it
  }
}
