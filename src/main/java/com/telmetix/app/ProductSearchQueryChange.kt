/*
 * Stores edited search text in the query state, cut to its first 100 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ProductSearchQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        query.value = text.take(100)
    }
}
