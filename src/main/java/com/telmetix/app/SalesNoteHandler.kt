/*
 * Writes each received text into the shared note state as a callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesNoteHandler(
    private val note: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        note.value = text
    }
}
