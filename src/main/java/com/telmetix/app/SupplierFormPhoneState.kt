/*
 * Each call builds a new Compose state holding an empty string; separate calls share nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SupplierFormPhoneState : () -> MutableState<String> {
  override fun invoke(): MutableState<String> = mutableStateOf("")
}
