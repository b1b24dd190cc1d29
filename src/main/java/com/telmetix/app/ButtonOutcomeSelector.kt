/*
 * Click callback that writes its fixed value into the shared outcome state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class ButtonOutcomeSelector(private val value: String, private val outcome: MutableState<String>) : Function0<Unit> {
  override fun invoke() {
    outcome.value = value
  }
}
