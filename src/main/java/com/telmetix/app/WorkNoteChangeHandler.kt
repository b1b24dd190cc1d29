/*
 * Caps each text edit at 2000 characters before writing it into the shared work-note state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class WorkNoteChangeHandler(
    private val workNote: MutableState<String>,
) : Function1<String, Unit> {

    override operator fun invoke(it: String) {
        workNote.value = it.take(2000)
    }
}
