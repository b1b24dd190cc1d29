/*
 * Stores only the first 150 characters of input and drops the rest.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashMutationName(private val name:MutableState<String>):(String)->Unit{override fun invoke(value:String){name.value=value.take(150)}}
