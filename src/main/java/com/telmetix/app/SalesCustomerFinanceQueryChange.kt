/*
 * Callable that forwards each new finance query text into the shared query state unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SalesCustomerFinanceQueryChange(
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSalesCustomerFinanceQuery(query, it)
    }
}
