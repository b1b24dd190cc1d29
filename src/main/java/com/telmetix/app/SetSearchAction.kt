/*
 * Copies each new search text into the shared search state, replacing the old one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetSearchAction(
    private val search: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        search.value = it
    }
}
