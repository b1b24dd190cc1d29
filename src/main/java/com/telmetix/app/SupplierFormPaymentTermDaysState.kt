/*
 * Each call builds a new Compose state holding 0, so separate calls share nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SupplierFormPaymentTermDaysState : () -> MutableState<Int> {
  override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
