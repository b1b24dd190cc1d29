package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates a nullable Long state for the loyalty program id, starting as null.
 */
object DocumentFormScreenLoyaltyProgramId : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf(null)
}
