/*
 * Each call builds a new Compose state holding 0L, so separate calls share nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SupplierFormTypeIdState : () -> MutableState<Long> {
  override fun invoke(): MutableState<Long> = mutableStateOf(0L)
}
