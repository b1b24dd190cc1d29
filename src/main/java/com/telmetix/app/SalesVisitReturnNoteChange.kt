/*
 * Callback that writes each edited note text into the shared note state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SalesVisitReturnNoteChange(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
