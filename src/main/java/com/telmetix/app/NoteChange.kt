/*
 * Stores note text edits, keeping only the first 2000 characters of each new value, so pasting
 * 2500 characters saves 2000.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class NoteChange(private val note: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) { note.value = value.take(2000) }
}
