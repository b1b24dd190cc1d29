/*
 * Shows the text state's length out of 1000 and a fixed note; reading value recomposes it on
 * change.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CounterLabel(private val text: MutableState<String>) {
  @Composable
  operator fun invoke() {
    Text("${text.value.length}/1000 \u00b7 G\u00f6nderim ilgili uygulamada tamamlan\u0131r.")
  }
}
