/*
 * Writes each string it receives into the shared mapPerson state, replacing any earlier value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class MapPersonSetter(private val mapPerson: MutableState<String?>) : (String) -> Unit {

    override fun invoke(it: String) {
        mapPerson.value = it
    }
}
