/*
 * Function object that replaces the held note text with each received string.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class NoteSetter(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        note.value = it
    }
}
