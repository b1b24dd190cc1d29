/*
 * Writes each received Boolean, unchanged, into the active state it wraps.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationActive(private val active:MutableState<Boolean>):(Boolean)->Unit{override fun invoke(value:Boolean){active.value=value}}
