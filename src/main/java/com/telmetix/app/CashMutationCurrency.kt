/*
 * Stores input uppercased and cut to three characters, so "usdx" becomes "USD".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationCurrency(private val currency:MutableState<String>):(String)->Unit{override fun invoke(value:String){currency.value=value.uppercase().take(3)}}
