/*
 * Writes each received Boolean, unchanged, into the marketDefault state, replacing its value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationMarketDefault(private val marketDefault:MutableState<Boolean>):(Boolean)->Unit{override fun invoke(value:Boolean){marketDefault.value=value}}
