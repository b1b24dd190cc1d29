package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the "creates stock movement" toggle: enabled by default.
private fun createsStockMovementState(): MutableState<Boolean> = mutableStateOf(true)
