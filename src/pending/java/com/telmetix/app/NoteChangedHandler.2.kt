/*
 * Copies every edit of the note field into noteState, replacing its previous text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class NoteChangedHandler(
    private val noteState: MutableState<String>,
) : (String) -> Unit {
        override fun invoke(it: String) {
            noteState.value = it
        }
    }
