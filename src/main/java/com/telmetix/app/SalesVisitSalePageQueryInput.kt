/*
 * Callback that writes each new search text into the shared query state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitSalePageQueryInput(private val query: MutableState<String>) : Function1<String, Unit> { override fun invoke(value: String) { query.value = value } }
