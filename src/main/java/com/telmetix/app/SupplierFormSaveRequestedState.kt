/*
 * Each call builds a new Compose state holding false, so separate calls share nothing between
 * them.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SupplierFormSaveRequestedState : () -> MutableState<Boolean> {
  override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
