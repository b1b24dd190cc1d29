/*
 * Text-change callback that stores each new value unchanged into the shared collected-amount
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitSalePageCollectedInput(private val collected: MutableState<String>) : Function1<String, Unit> { override fun invoke(value: String) { collected.value = value } }
