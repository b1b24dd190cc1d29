/*
 * Text field handler that writes the typed text under key unless already is true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class TextAnswerChangedFirst(
    private val already: Boolean,
    private val key: String,
    private val textsState: MutableState<Map<String, String>>,
) : (String) -> Unit {
        override fun invoke(it: String) {
            // When already is true, every edit is dropped and the stored entry stays as it was.
            if (!already) textsState.value = textsState.value + (key to it)
        }
    }
