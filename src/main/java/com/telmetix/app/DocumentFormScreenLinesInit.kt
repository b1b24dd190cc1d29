/*
 * Creates a state holding an empty DocumentLineState list; each invocation returns a new,
 * independent state object.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenLinesInit : () -> MutableState<List<DocumentLineState>> {
    override fun invoke(): MutableState<List<DocumentLineState>> = mutableStateOf(emptyList())
}
