/*
 * Creates a Double state for the document discount, starting at zero on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenDocumentDiscount : () -> MutableState<Double> {
    override fun invoke(): MutableState<Double> = mutableStateOf(0.0)
}
