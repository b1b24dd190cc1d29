/*
 * Callback that stores each received string as the selected person text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PersonChangeAction(private val person: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        person.value = value
    }
}
