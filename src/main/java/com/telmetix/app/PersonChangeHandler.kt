/*
 * A field change callback that passes each new value to writePerson with the held state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PersonChangeHandler(
    private val personState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = writePerson(personState, it)
}
