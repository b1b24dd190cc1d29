/*
 * Each call builds a new nullable Compose state holding null, so separate calls share nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SupplierFormTaxIdState : () -> MutableState<String?> {
  override fun invoke(): MutableState<String?> = mutableStateOf(null as String?)
}
