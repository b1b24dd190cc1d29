/*
 * Turns a picked index into a currency code in Compose state: 2 gives USD, 3 EUR, anything else
 * TRY.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CurrencySelectedHandler(private val state: MutableState<String>) : (Int) -> Unit {
  override fun invoke(idx: Int) {
    state.value = when (idx) {
      2 -> "USD"
      3 -> "EUR"
      else -> "TRY"
    }
  }
}
