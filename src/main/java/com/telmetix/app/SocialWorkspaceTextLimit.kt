/*
 * Works as a text-change callback: each new value is written to the shared state, and longer input
 * is silently truncated.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SocialWorkspaceTextLimit(
    private val textState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(
        it: String
    ) {
                       // Post text is capped at 3000 characters
                       textState.value = it.take(3000)
    }
}
