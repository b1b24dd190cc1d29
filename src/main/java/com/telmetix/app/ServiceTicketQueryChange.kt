/*
 * Writes each edited search text directly into the shared query state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { query.value = it }
}
