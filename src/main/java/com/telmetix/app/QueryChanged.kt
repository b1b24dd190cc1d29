/*
 * Writes edited query text into shared state, truncated to 150 characters.
 */
package com.telmetix.app

private class QueryChanged(
    private val query: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it.take(150)
    }
}
