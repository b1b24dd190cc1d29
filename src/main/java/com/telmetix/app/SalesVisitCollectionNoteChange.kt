/*
 * Callable that stores each new collection note text into the note state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SalesVisitCollectionNoteChange(
    private val note: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSalesVisitCollectionNote(note, it)
    }
}
