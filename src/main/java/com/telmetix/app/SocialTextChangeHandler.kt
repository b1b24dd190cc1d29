/*
 * Writes edited text to shared state, keeping only its first 3,000 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SocialTextChangeHandler(
    private val text: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        text.value = value.take(3_000)
    }
}
