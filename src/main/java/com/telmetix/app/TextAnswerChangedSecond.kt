/*
 * Records typed text under key in the map state, but only while already is false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class TextAnswerChangedSecond(
    private val already: Boolean,
    private val key: String,
    private val textsState: MutableState<Map<String, String>>,
) : (String) -> Unit {
        override fun invoke(it: String) {
            // Other keys keep their values; only the entry for key is replaced.
            if (!already) textsState.value = textsState.value + (key to it)
        }
    }
