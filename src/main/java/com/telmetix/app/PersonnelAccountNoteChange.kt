/*
 * Callback that writes edited note text into shared state, with a length cap.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PersonnelAccountNoteChange(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Input over 1000 characters is dropped, so the previous note stays.
        if (value.length <= 1000) note.value = value
    }
}
