/*
 * One-argument action that passes each new search text to setSearch with the search state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SearchChangeAction(
    private val search: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSearch(search, it)
    }
}
