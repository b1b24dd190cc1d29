/*
 * Writes each received Boolean, unchanged, into the webDefault state it wraps.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationWebDefault(private val webDefault:MutableState<Boolean>):(Boolean)->Unit{override fun invoke(value:Boolean){webDefault.value=value}}
