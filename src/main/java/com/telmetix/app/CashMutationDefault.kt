/*
 * Writes each received Boolean, unchanged, into the isDefault state it wraps.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationDefault(private val isDefault:MutableState<Boolean>):(Boolean)->Unit{override fun invoke(value:Boolean){isDefault.value=value}}
