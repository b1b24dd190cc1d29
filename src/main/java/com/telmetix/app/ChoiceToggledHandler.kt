/*
 * Checkbox handler that adds or removes one value in the set kept under key in a map state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ChoiceToggledHandler(
    private val key: String,
    private val value: String,
    private val choicesState: MutableState<Map<String, Set<String>>>,
) : (Boolean) -> Unit {
        override fun invoke(checked: Boolean) {
            val set = choicesState.value[key].orEmpty()
            // A new map is assigned so Compose sees the change; for example, unchecking "b" from
            // {"a","b"} stores {"a"}, and a missing key starts from an empty set.
            choicesState.value = choicesState.value + (key to if (checked) set + value else set - value)
        }
    }
