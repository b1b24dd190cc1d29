/*
 * Stores each edited publish-at text in the shared state, replacing the previous value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PublishAtChangeAction(
    private val publishAt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        publishAt.value = it
    }
}
