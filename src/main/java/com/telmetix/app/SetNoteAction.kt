/*
 * Callback that writes every string it receives into the shared note state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SetNoteAction(
    private val note: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
