/*
 * Stores each text change under key without any guard, replacing the previous entry for that key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class TextAnswerUpdatedHandler(
    private val key: String,
    private val textsState: MutableState<Map<String, String>>,
) : (String) -> Unit {
        override fun invoke(it: String) {
            textsState.value = textsState.value + (key to it)
        }
    }
